/*
 * Tests two purchase operation plugins, a schedule-delivery conversion plugin, a stock-urge
 * validator and five data upgrade plugins against records kept in SaveServiceHelper.STORE.
 * Operation plugins go through run, which calls the property, begin-transaction and
 * end-transaction hooks with a save between them. The conversion plugin goes through
 * afterBuildQueryParemeter and convert. Upgrades are checked by the row count in their log and by
 * the records left in the store. Set-up clears the shared stores and makes a fresh user and org
 * current before each test, so counts such as REQUESTED sizes start from zero.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.opplugin.botp.PurScheduleDeliveryToSaloutstockPlugin;
import kd.scm.pur.opplugin.upgrade.PurActCheckPriceOrAmountUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurDiscountTypeUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurInvoiceCheckNoUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurInvoiceInvoiceTypeUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurStockListUpgradePluginImpl;
import kd.scm.pur.opplugin.validator.PurStockUrgeValidator;

class PurOpPluginsTest {
    /**
     * Time zero; bills dated this far back are expected to be skipped by the date-limited
     * upgrades.
     */
    private static final Date OLD = new Date(0L);
    private DynamicObject user;
    private DynamicObject org;

    @BeforeEach
    void store() {
        SaveServiceHelper.STORE.clear();
        OperationServiceHelper.REQUESTED.clear();
        user = save(rec("bos_user", "name", "u"));
        org = save(rec("bos_org"));
        RequestContext.get().setUserId(user.getString("id"));
        // The current org is set too; the request save expects it on rows that lack a receiving
        // org.
        RequestContext.get().setOrgId(org.getLong("id"));
    }

    @Test
    void requestSaveFillsBillOnlyWithDefaultEasAndXkcloudChannels() {
        // With a default eas channel the save is expected to leave the bill unfilled, so sumqty
        // stays null.
        defaultChannel("eas");
        DynamicObject request = request();
        run(new PurRequestDefaultOp(), request);
        assertNull(request.get("sumqty"));
        // A second default channel, now xkcloud, joins the store; the fresh request is then
        // filled: sumqty 2 + 3 = 5, modifier and modify time set.
        defaultChannel("xkcloud");
        request = request();
        run(new PurRequestDefaultOp(), request);
        assertEquals(new BigDecimal("5"), request.get("sumqty"));
        assertEquals(user.getPkValue(), request.getDynamicObject("modifier").getPkValue());
        assertTrue(request.get("modifytime") instanceof Date);
        DynamicObjectCollection rows = request.getDynamicObjectCollection("materialentry");
        // Row 1 had no receiving org and takes the current org; row 2 keeps its preset 7.
        assertEquals(org.getPkValue(), rows.get(0).get("entryrcvorg_id"));
        assertEquals(7L, rows.get(1).getLong("entryrcvorg_id"));
    }

    @Test
    void returnAuditWithSelfChannelPushesSalesReturnAndWritesBack() {
        DynamicObject order = rec("pur_order", "billno", "PO1");
        DynamicObject orderRow = row(order, "sumreturnqty", 1);
        save(order);
        DynamicObject apply = save(rec("pur_refundapply", "cfmstatus", "A"));
        DynamicObject purReturn = rec("pur_return", "billno", "RT1");
        row(purReturn, "qty", 4, "poentryid", orderRow.getPkValue(), "srcbilltype", "pur_refundapply", "srcbillid", apply.getPkValue());
        // Without a self channel the audit records one operation request and pushes no sales
        // return.
        run(new PurReturnAuditOp(), purReturn);
        assertEquals(1, OperationServiceHelper.REQUESTED.size());
        assertNull(SaveServiceHelper.STORE.get("scp_salreturn"));
        defaultChannel("self");
        // Auditing again after a self default channel exists pushes an audited sales return and
        // writes back to the apply and the order.
        run(new PurReturnAuditOp(), purReturn);
        assertEquals("F", BusinessDataServiceHelper.loadSingleFromCache(apply.getPkValue(), "pur_refundapply").get("cfmstatus"));
        DynamicObject salReturn = SaveServiceHelper.STORE.get("scp_salreturn").values().iterator().next();
        assertEquals("C", salReturn.get("billstatus"));
        assertEquals(purReturn.getPkValue(), salReturn.getDynamicObjectCollection("materialentry").get(0).get("srcbillid"));
        DynamicObject updated = BusinessDataServiceHelper.loadSingleFromCache(order.getPkValue(), "pur_order");
        // 5 = 1 + 4 applied once, so the first audit, run with no self channel, must not have
        // written back the quantity.
        assertEquals(new BigDecimal("5"), updated.getDynamicObjectCollection("materialentry").get(0).getBigDecimal("sumreturnqty"));
        DynamicObject relation = SaveServiceHelper.STORE.get("scm_checkrelation").values().iterator().next();
        assertEquals(salReturn.getPkValue(), relation.get("tarbillid"));
        // The second request's fourth element must be the map isStrict false.
        assertEquals(Collections.singletonMap("isStrict", "false"), OperationServiceHelper.REQUESTED.get(1).get(3));
    }

    @Test
    void urgeWithinAnHourIsRejectedWithTheMinutesLeft() {
        Map<String, String> byBill = new HashMap<>();
        // Bill 1 was urged 20 min 1 s ago by the current user, leaving 39 min 59 s of the hour;
        // the message is expected to report 40.
        byBill.put("1", String.valueOf(System.currentTimeMillis() - 20 * 60 * 1000 - 1000));
        // Bill 2 was urged 61 minutes ago, past the hour, so it passes.
        byBill.put("2", String.valueOf(System.currentTimeMillis() - 61 * 60 * 1000));
        HashMap<String, Map<String, String>> urges = new HashMap<>(Collections.singletonMap(user.getString("id"), byBill));
        // Bill 3 was urged just now but under another user's key, so the current user's limit does
        // not apply to it.
        urges.put("other", Collections.singletonMap("3", String.valueOf(System.currentTimeMillis())));
        AppCache.get("scm-pur").put("userStockUrgeLimit", urges);
        PurStockUrgeValidator validator = new PurStockUrgeValidator();
        validator.setDataEntities(new ExtendedDataEntity[]{bill(1L), bill(2L), bill(3L)});
        validator.validate();
        assertEquals(1, validator.getErrorMessages().size());
        // Only bill 1 fails, and its message starts with the bill id.
        assertTrue(validator.getErrorMessages().get(0).startsWith("1: ") && validator.getErrorMessages().get(0).contains("40"));
    }

    @Test
    void scheduleDeliverySplitsRowsWithConvertedQtyAndOrderData() {
        DynamicObject pcs = save(rec("bd_measureunits", "precision", 0));
        DynamicObject box = save(rec("bd_measureunits", "precision", 2));
        DynamicObject material = save(rec("bd_material"));
        // A pcs to box conversion at rate 3 for this material; pcs has precision 0 and box
        // precision 2.
        save(rec("bd_measureunitconv", "material", material, "srcunit", pcs, "desunit", box, "rate", 3));
        DynamicObject contacter = save(rec("scp_bizperson", "user", user, "status", "C"));
        DynamicObject order = rec("pur_order", "billno", "PO1");
        DynamicObject orderRow = row(order, "pobillid", "E1", "poentryid", "E1-1", "jointdatachannelid", 5L);
        save(order);
        DynamicObject outbound = rec("scp_saloutstock", "sumqty", 1, "settleorg", org);
        // The outbound row has source entry id 9 and 30 pcs; option variables keyed by that id
        // describe how to split it.
        row(outbound, "srcentryid", "9", "qty", 30, "material", material, "basicunit", pcs);
        OperateOption option = OperateOption.create();
        // srcOrderEntryIds lists the order entries to read; under key 9 the first object matches
        // 20 base units in box against the order entry and the second names only bill PO2.
        option.setVariableValue("srcOrderEntryIds", "[" + orderRow.getPkValue() + "]");
        option.setVariableValue("9", "[{\"matchorderbasicqty_9\":\"20\",\"unit_9\":\"" + box.getPkValue() + "\",\"entryid_9\":\"" + orderRow.getPkValue()
                + "\"},{\"billno_9\":\"PO2\"}]");
        PurScheduleDeliveryToSaloutstockPlugin plugin = new PurScheduleDeliveryToSaloutstockPlugin();
        plugin.setOption(option);
        AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs();
        plugin.afterBuildQueryParemeter(query);
        // The plugin is expected to add six source fields to the query.
        assertEquals(6, query.getSrcFields().size());
        convert(plugin, outbound);
        assertEquals(org.getPkValue(), outbound.get("org_id"));
        assertEquals(contacter.getPkValue(), outbound.get("contacter_id"));
        // 20 pcs at rate 3 gives 6.666…, kept to box's two decimals as 6.67; the second row keeps
        // the original 30, so sumqty becomes 6.67 + 30 = 36.67, replacing the 1 set before.
        assertEquals(new BigDecimal("36.67"), outbound.get("sumqty"));
        DynamicObjectCollection rows = outbound.getDynamicObjectCollection("materialentry");
        assertEquals(2, rows.size());
        assertEquals(new BigDecimal("6.67"), rows.get(0).get("qty"));
        assertEquals(box.getPkValue(), rows.get(0).get("unit_id"));
        // The first row copies bill number, bill and entry ids and channel 5 from the matched
        // order row; the second takes PO2 from the option and seq 2.
        assertEquals("PO1|E1|E1-1|5", rows.get(0).get("pobillno") + "|" + rows.get(0).get("pobillid") + "|" + rows.get(0).get("poentryid") + "|" + rows.get(0).get("jointdatachannelid"));
        assertEquals("PO2|2", rows.get(1).get("pobillno") + "|" + rows.get(1).get("seq"));
        assertEquals(30L, rows.get(1).getLong("qty"));
        assertEquals(org.getPkValue(), rows.get(1).get("entrysettleorg"));
    }

    @Test
    void scheduleDeliveryFailsWithoutAUnitConversion() {
        DynamicObject pcs = save(rec("bd_measureunits"));
        DynamicObject box = save(rec("bd_measureunits"));
        // No pcs to box conversion is saved, so converting the matched quantity into box must
        // throw KDBizException.
        DynamicObject outbound = rec("scp_saloutstock", "contacter", pcs);
        row(outbound, "srcentryid", "9", "material", save(rec("bd_material")), "basicunit", pcs);
        OperateOption option = OperateOption.create();
        option.setVariableValue("9", "[{\"matchorderbasicqty_9\":\"30\",\"unit_9\":\"" + box.getPkValue() + "\"}]");
        PurScheduleDeliveryToSaloutstockPlugin plugin = new PurScheduleDeliveryToSaloutstockPlugin();
        plugin.setOption(option);
        assertThrows(KDBizException.class, () -> convert(plugin, outbound));
    }

    @Test
    void actCheckPriceUpgradeFillsRecentZeroRows() {
        // Bill dated now with a zero check price; its row is expected to be upgraded, taking
        // actcheckamount 30 from amount.
        DynamicObject recent = rec("pur_instock", "billdate", new Date());
        row(recent, "price", 3, "amount", 30, "actcheckprice", 0);
        // Bill at time zero with the same zero price stays at 0 and is not counted.
        DynamicObject old = rec("pur_instock", "billdate", OLD);
        row(old, "price", 3, "actcheckprice", 0);
        save(recent);
        save(old);
        assertUpgraded(new PurActCheckPriceOrAmountUpgradePluginImpl(), 1);
        assertEquals(30L, stored("pur_instock", recent).getDynamicObjectCollection("materialentry").get(0).getLong("actcheckamount"));
        assertEquals(0L, stored("pur_instock", old).getDynamicObjectCollection("materialentry").get(0).getLong("actcheckprice"));
    }

    @Test
    void discountTypeUpgradeSetsTypeFromRateOrAmount() {
        DynamicObject order = rec("pur_order", "billdate", new Date());
        // The rate row is expected to get type A, the amount row B, and the row with neither keeps
        // null, so two rows count as upgraded.
        row(order, "discountrate", 5);
        row(order, "discountamount", 2);
        row(order);
        save(order);
        assertUpgraded(new PurDiscountTypeUpgradePluginImpl(), 2);
        DynamicObjectCollection rows = stored("pur_order", order).getDynamicObjectCollection("materialentry");
        assertEquals("A|B|null", rows.get(0).get("discounttype") + "|" + rows.get(1).get("discounttype") + "|" + rows.get(2).get("discounttype"));
    }

    @Test
    void invoiceCheckNoUpgradeCopiesBillNoOfRecentInvoices() {
        // Only the invoice dated now copies its billno I1 into checkno; the one at time zero keeps
        // null.
        DynamicObject recent = save(rec("pur_invoice", "billno", "I1", "billdate", new Date()));
        DynamicObject old = save(rec("pur_invoice", "billno", "I0", "billdate", OLD));
        assertUpgraded(new PurInvoiceCheckNoUpgradePluginImpl(), 1);
        assertEquals("I1", stored("pur_invoice", recent).get("checkno"));
        assertNull(stored("pur_invoice", old).get("checkno"));
    }

    @Test
    void invoiceTypeUpgradeFollowsTaxAmount() {
        // A tax amount gives invoice type 2 and none gives 1; both rows count.
        DynamicObject taxed = save(rec("pur_invoice", "taxamount", 13));
        DynamicObject plain = save(rec("pur_invoice"));
        assertUpgraded(new PurInvoiceInvoiceTypeUpgradePluginImpl(), 2);
        assertEquals("2", stored("pur_invoice", taxed).get("invoicetype"));
        assertEquals("1", stored("pur_invoice", plain).get("invoicetype"));
    }

    @Test
    void stockListUpgradeTakesOrgAsStockOrg() {
        DynamicObject list = save(rec("pur_stocklist", "org", org));
        assertUpgraded(new PurStockListUpgradePluginImpl(), 1);
        assertEquals(org.getPkValue(), stored("pur_stocklist", list).get("stockorg_id"));
    }

    @Test
    void upgradeFailureIsRethrownWithTheMessage() {
        DynamicObject broken = rec("pur_instock", "billdate", new Date());
        // An unparsable check price makes the upgrade throw KDBizException carrying exactly the
        // message BigDecimal gives for n/a.
        row(broken, "actcheckprice", "n/a");
        save(broken);
        KDBizException error = assertThrows(KDBizException.class, () -> new PurActCheckPriceOrAmountUpgradePluginImpl().beforeExecuteSqlWithResult("1", "p", "scm", "s"));
        assertEquals(assertThrows(NumberFormatException.class, () -> new BigDecimal("n/a")).getMessage(), error.getMessage());
    }

    /**
     * The four arguments are fixed placeholders; the log must end with ": N rows upgraded."
     * followed by the fixed closing text, N being the expected count.
     */
    private static void assertUpgraded(IUpgradeService upgrade, int rows) {
        assertTrue(upgrade.beforeExecuteSqlWithResult("1", "p", "scm", "s").getLog().matches(".*: " + rows + " rows upgraded\\. 旧数据升级执行完毕"));
    }

    /**
     * Two rows with qty 2 and 3, whose sum the save should write; only row 2 has a receiving org.
     */
    private DynamicObject request() {
        DynamicObject request = rec("pur_request", "billno", "PR1", "org", org, "creator", user);
        row(request, "seq", 1, "qty", 2);
        row(request, "seq", 2, "qty", 3, "entryrcvorg_id", 7L);
        return request;
    }

    /**
     * Each call adds another default channel with a new link of the given database type; earlier
     * ones stay in the store.
     */
    private void defaultChannel(String databaseType) {
        save(rec("pbd_scdatachannel", "isdefault", true, "isclink", save(rec("isc_database_link", "database_type", databaseType))));
    }

    /**
     * Calls property preparation, begin transaction, save and end transaction in that order, so
     * the end hook runs after the bill is in the store.
     */
    private static void run(AbstractOperationServicePlugIn op, DynamicObject bill) {
        DynamicObject[] bills = {bill};
        op.onPreparePropertys(new PreparePropertysEventArgs());
        op.beginOperationTransaction(new BeginOperationTransactionArgs(bills));
        SaveServiceHelper.save(bills);
        op.endOperationTransaction(new EndOperationTransactionArgs(bills));
    }

    /**
     * Wraps the bill as a scp_saloutstock target and fires afterConvert on it.
     */
    private static void convert(PurScheduleDeliveryToSaloutstockPlugin plugin, DynamicObject bill) {
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.add("scp_saloutstock", new ExtendedDataEntity(bill));
        plugin.afterConvert(new AfterConvertEventArgs(targets));
    }

    /**
     * Order carrying only an id, which the urge validator matches against the cached urge times.
     */
    private static ExtendedDataEntity bill(long id) {
        return new ExtendedDataEntity(rec("pur_order", "id", id));
    }

    /**
     * Reloads the stored copy by key so assertions see what an upgrade saved.
     */
    private static DynamicObject stored(String entity, DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingleFromCache(obj.getPkValue(), entity);
    }

    private static DynamicObject rec(String entity, Object... fieldsAndValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), fieldsAndValues);
    }

    /**
     * Adds a new materialentry row to the bill and fills it.
     */
    private static DynamicObject row(DynamicObject bill, Object... fieldsAndValues) {
        return fill(bill.getDynamicObjectCollection("materialentry").addNew(), fieldsAndValues);
    }

    /**
     * Sets name/value pairs in order; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject fill(DynamicObject obj, Object... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
