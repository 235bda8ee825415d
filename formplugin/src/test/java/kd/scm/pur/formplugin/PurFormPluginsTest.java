/*
 * Exercises three purchase form plugins (the parameter form, the delivery query dialog and the
 * claim editor) through FormView. Each test seeds records with save, opens a form via view with a
 * plugin, custom params and an optional data entity, then fires field changes, F7 selections and
 * operations. It then checks visibility, enablement, values, filters, messages and returned data.
 * The set-up before each test clears SaveServiceHelper.STORE and OperationServiceHelper.REQUESTED,
 * then saves a fresh user and inventory org, so every test starts from the same state with that
 * user current.
 */
package kd.scm.pur.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.formplugin.edit.PurClaimEdit;

class PurFormPluginsTest {
    /**
     * Current user saved in set-up; the claim buyer test links a buyer record to it.
     */
    private DynamicObject user;
    /**
     * Org named inv and flagged fisinventory; the query tests expect it as the default and only
     * pickable receiving org.
     */
    private DynamicObject org;

    @BeforeEach
    void store() {
        // Both stores are static and outlive a single test, so they are emptied first; otherwise
        // records and operation requests from one test would leak into another's lookups and
        // counts.
        SaveServiceHelper.STORE.clear();
        OperationServiceHelper.REQUESTED.clear();
        user = save(rec("bos_user"));
        org = save(rec("bos_org", "name", "inv", "fisinventory", true));
        // Makes the new user current so plugin logic that looks up the current user, such as the
        // claim buyer default, finds the record saved here.
        RequestContext.get().setUserId(user.getString("id"));
    }

    @Test
    void paramFormOpensWithDefaultsAndLocksErpWhenChannelIsUsed() {
        // Two links of different database types; only the self link is used in the assertions
        // below.
        DynamicObject link = save(rec("isc_database_link", "database_type", "self"));
        save(rec("isc_database_link", "database_type", "eas"));
        // The order row below refers to this channel, and with the channel in use the link picker
        // iscblink is expected to open disabled.
        DynamicObject channel = save(rec("pbd_scdatachannel", "connecterp", "0", "isdefault", true));
        DynamicObject order = rec("pur_order", "billno", "PO1");
        order.getDynamicObjectCollection("materialentry").addNew().set("jointdatachannelid", channel.getPkValue());
        save(order);
        // Opens the parameter form over a record with connecterp 0; both bill status fields are
        // expected to default to A.
        FormView view = view("eae607fb000143ac", new PurParamEditPlugin(), Collections.emptyMap(), rec("eae607fb000143ac", "connecterp", "0"));
        assertEquals("A", view.getModel().getValue("recbillstatus"));
        assertEquals("A", view.getModel().getValue("acceptbillstatus"));
        assertEquals(Boolean.TRUE, view.isVisible("flexenable_easap"));
        assertEquals(Boolean.TRUE, view.isVisible("flexpanelap3"));
        assertEquals(Boolean.FALSE, view.isEnable("iscblink"));
        // A stored parameter record pointing at the self link must exist before connecterp
        // changes, since the change is expected to copy that link onto the default channel as
        // isclink_id.
        save(rec("eae607fb000143ac", "connecterp", "0", "iscblink", link));
        view.change("connecterp", "eas", -1);
        assertEquals(Boolean.FALSE, view.isVisible("flexpanelap3"));
        assertEquals(link.getPkValue(), BusinessDataServiceHelper.loadSingleFromCache(channel.getPkValue(), "pbd_scdatachannel").get("isclink_id"));
        // Each REQUESTED entry is a list whose first element is checked as the operation key; the
        // first request is setdefaultchannel.
        assertEquals("setdefaultchannel", OperationServiceHelper.REQUESTED.get(0).get(0));
        view.release();
        // Releasing the view records one more request, taking the count from one to two.
        assertEquals(2, OperationServiceHelper.REQUESTED.size());
    }

    @Test
    void paramFormWithoutLinksHidesEasPanelsAndItsLinkPickerNeedsErp() {
        // No link, channel or order records exist here, so the tax panel is expected hidden and
        // connecterp editable.
        FormView view = view("eae607fb000143ac", new PurParamEditPlugin(), Collections.emptyMap(), rec("eae607fb000143ac"));
        assertEquals(Boolean.FALSE, view.isVisible("flexpanelaptax"));
        assertEquals(Boolean.TRUE, view.isEnable("connecterp"));
        // With connecterp empty the link F7 is cancelled; once it is k3cloud the picker opens
        // filtered to links of that database type.
        assertTrue(view.selectF7("iscblink").isCancel());
        view.getModel().setValue("connecterp", "k3cloud");
        BeforeF7SelectEvent event = view.selectF7("iscblink");
        assertFalse(event.isCancel());
        assertEquals("[database_type = k3cloud]", event.getCustomQFilters().toString());
    }

    @Test
    void sendQueryOpensWithOrgChannelAndDateWindowAndPicksInventoryOrgsOnly() {
        // A second org without the inventory flag, which must not show up in the receiving org
        // picker.
        save(rec("bos_org", "fisinventory", false));
        DynamicObject channel = save(rec("pbd_scdatachannel", "isdefault", true));
        // customfilter carries the purchase org id; with null data the plugin fills the dialog's
        // values itself.
        FormView view = view("pur_sendquery", new PurSendQueryPlugin(), Collections.singletonMap("customfilter", Collections.singletonMap("purorgid", org.getString("id"))), null);
        assertEquals("inv", ((DynamicObject) view.getModel().getValue("rcvorg")).getString("name"));
        assertEquals(channel.getString("id"), view.getModel().getDataEntity().getString("jointchanneldata"));
        long window = ((Date) view.getModel().getValue("delidate")).getTime() - ((Date) view.getModel().getValue("delidatefrom")).getTime();
        // The window runs from 00:00:00 to 23:59:59 about three months on: for 91 days plus
        // 23:59:59 the span is 91 × 86400000 + 86399000 ms, giving 91 whole days and a remainder
        // per hour of 86399000 − 23 × 3600000 = 3599000. The 89 to 92 range covers differing month
        // lengths.
        assertTrue(window / 86400000L >= 89 && window / 86400000L <= 92 && window % 3600000L == 3599000L, "00:00:00 to 23:59:59 three months on: " + window);
        // Defaults set on open must not mark the model dirty.
        assertFalse(view.getModel().getDataChanged());
        ListShowParameter list = (ListShowParameter) view.selectF7("rcvorg").getFormShowParameter();
        // Only the inventory org's id is in the list filter; the org saved without the flag is
        // left out.
        assertEquals("[id in [" + org.getPkValue() + "]]", list.getListFilterParameter().getQFilters().toString());
    }

    @Test
    void queryReturnsConditionsOrRejectsReversedDates() {
        FormView view = view("pur_sendquery", new PurSendQueryPlugin(), Collections.emptyMap(), null);
        // From is later than to (2000000000000 ms against 1000000000000 ms), so the query must add
        // one message and keep the dialog open.
        view.getModel().setValue("delidatefrom", new Date(2000000000000L));
        view.getModel().setValue("delidate", new Date(1000000000000L));
        view.operate("query", true);
        assertEquals(1, view.getMessages().size());
        assertFalse(view.isClosed());
        view.getModel().setValue("rcvorg", org.getPkValue());
        // Equal from and to dates are accepted; the query then returns its conditions as a map and
        // closes the view.
        view.getModel().setValue("delidate", new Date(2000000000000L));
        view.operate("query", true);
        Map<?, ?> conditions = (Map<?, ?>) view.getReturnData();
        assertEquals(org.getPkValue(), conditions.get("rcvorg"));
        assertEquals(Boolean.FALSE, conditions.get("onlylookme"));
        // jointchanneldata comes back null here, and onlylookme defaults to false.
        assertNull(conditions.get("jointchanneldata"));
        assertTrue(view.isClosed());
    }

    @Test
    void claimPickersFilterByPartnerOrCancelAndBuyerByOrg() {
        DynamicObject partner = save(rec("bd_bizpartner"));
        FormView view = view("pur_claim", new PurClaimEdit(), Collections.emptyMap(), rec("pur_claim", "id", 1L, "org", org));
        // Without a supplier the contact F7 is cancelled and one message is shown.
        BeforeF7SelectEvent noSupplier = view.selectF7("contacter");
        assertTrue(noSupplier.isCancel());
        assertEquals(1, view.getMessages().size());
        view.getModel().setValue("supplier", rec("bd_supplier", "bizpartner", partner));
        // Once a supplier with a business partner is set, contacts are filtered by that partner's
        // id, and the buyer picker by the claim org's id.
        assertEquals("[bizpartner = " + partner.getPkValue() + "]", view.selectF7("contacter").getCustomQFilters().toString());
        assertEquals("[createorg = " + org.getPkValue() + "]", view.selectF7("person").getCustomQFilters().toString());
    }

    @Test
    void newClaimDefaultsBuyerAndAuditedClaimOpensLocked() {
        // A status C buyer record tied to the current user; a new claim opened with null data is
        // expected to take it as person.
        DynamicObject buyer = save(rec("pur_bizperson", "user", user, "status", "C"));
        FormView created = view("pur_claim", new PurClaimEdit(), Collections.emptyMap(), null);
        assertEquals(buyer.getPkValue(), created.getModel().getDataEntity().getDynamicObject("person").getPkValue());
        // The claim custom param with billstatus C shows the claim info section, hides save, makes
        // disposal type required and locks the contact.
        FormView audited = view("pur_claim", new PurClaimEdit(), Collections.singletonMap("claim", "claim"), rec("pur_claim", "id", 1L, "billstatus", "C"));
        assertEquals(Boolean.TRUE, audited.isVisible("fs_claiminfo"));
        assertEquals(Boolean.FALSE, audited.isVisible("bar_save"));
        assertTrue(((ComboEdit) audited.getControl("disposaltype1")).isMustInput());
        assertEquals(Boolean.FALSE, audited.isEnable("contacter"));
    }

    @Test
    void claimEditsFollowDisposalSupplierMaterialAndAmounts() {
        DynamicObject partner = save(rec("bd_bizpartner"));
        DynamicObject contact = save(rec("bd_bizpartneruser", "bizpartner", partner, "isdefault", true));
        DynamicObject unit = rec("bd_measureunits", "id", 9L);
        // Status A claim with two rows: row 0 carries a tax amount of 10.00 and row 1 is created
        // just by setting materialid to null.
        DynamicObject claim = rec("pur_claim", "id", 1L, "billstatus", "A");
        claim.getDynamicObjectCollection("materialentry").addNew().set("claimtaxamount", new BigDecimal("10.00"));
        claim.getDynamicObjectCollection("materialentry").addNew().set("materialid", null);
        FormView view = view("pur_claim", new PurClaimEdit(), Collections.emptyMap(), claim);
        assertEquals(Boolean.FALSE, view.isVisible("fs_claiminfo"));
        assertEquals(Boolean.TRUE, view.isEnable("billdate"));
        // Disposal type 3 disables the bill date and type 1 enables it again.
        view.change("disposaltype1", "3", -1);
        assertEquals(Boolean.FALSE, view.isEnable("billdate"));
        view.change("disposaltype1", "1", -1);
        assertEquals(Boolean.TRUE, view.isEnable("billdate"));
        // Changing the supplier fills the contact with the partner's default contact user.
        view.change("supplier", rec("bd_supplier", "bizpartner", partner), -1);
        assertEquals(contact.getPkValue(), claim.getDynamicObject("contacter").getPkValue());
        // Row 1's material fills its name and takes unit id 9 from the material's base unit.
        view.change("materialid", rec("bd_material", "name", "bolt", "baseunit", unit), 1);
        assertEquals("bolt", claim.getDynamicObjectCollection("materialentry").get(1).getString("materialname"));
        assertEquals(9L, claim.getDynamicObjectCollection("materialentry").get(1).getLong("unit_id"));
        // The total is the sum of row tax amounts: 10.00 + 5.50 = 15.50.
        view.change("claimtaxamount", new BigDecimal("5.50"), 1);
        assertEquals(new BigDecimal("15.50"), claim.get("sumtaxamount"));
    }

    @Test
    void claimOperationsSwitchModeLockAndOpenHistoryOnlyWhenSuccessful() {
        FormView view = view("pur_claim", new PurClaimEdit(), Collections.emptyMap(), rec("pur_claim", "id", 1L, "billno", "CL1"));
        // An unsuccessful claimexe (second argument false) must leave the claim custom param
        // unset; a successful one shows the confirm button.
        view.operate("claimexe", false);
        assertNull(view.getFormShowParameter().getCustomParams().get("claim"));
        view.operate("claimexe", true);
        assertEquals(Boolean.TRUE, view.isVisible("bar_comfirmexe"));
        view.operate("returnclaimexe", true);
        assertEquals(Boolean.FALSE, view.isVisible("bar_comfirmexe"));
        // With no attachment, confirm must not save; the invoked list holds only the two
        // refreshes.
        view.operate("comfirmexe", true);
        assertEquals("[refresh, refresh]", view.getInvokedOperations().toString());
        ((AttachmentPanel) view.getControl("attachmentpanel")).getAttachmentData().add(Collections.singletonMap("name", "a.png"));
        // After one attachment is added, confirm appends save then refresh and hides the claim
        // info section.
        view.operate("comfirmexe", true);
        assertEquals("[refresh, refresh, save, refresh]", view.getInvokedOperations().toString());
        assertEquals(Boolean.FALSE, view.isVisible("fs_claiminfo"));
        // Audit disables the new button and unaudit enables it again.
        view.operate("audit", true);
        assertEquals(Boolean.FALSE, view.isEnable("tb_new"));
        view.operate("unaudit", true);
        assertEquals(Boolean.TRUE, view.isEnable("tb_new"));
        // History version shows a pur_claim list filtered to this claim's bill number CL1.
        view.operate("historyversion", true);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("pur_claim", list.getBillFormId());
        assertEquals("[billno = CL1]", list.getListFilterParameter().getQFilters().toString());
    }

    /**
     * Copies form id and custom params into a new show parameter and opens the view with data;
     * null data opens a new record.
     */
    private static FormView view(String formId, AbstractFormPlugin plugin, Map<String, Object> customParams, DynamicObject data) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().putAll(customParams);
        FormView view = new FormView(parameter, plugin);
        view.open(data);
        return view;
    }

    /**
     * Reads arguments as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException and
     * a non-String name throws ClassCastException.
     */
    private static DynamicObject rec(String entity, Object... fieldsAndValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return obj;
    }

    /**
     * Saves through SaveServiceHelper and returns the same object, so creating and saving chain in
     * one expression.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
