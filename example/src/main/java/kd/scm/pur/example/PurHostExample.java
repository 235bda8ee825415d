/*
 * Runs the purchase plug-ins as the platform would and prints what each returns, using records
 * saved through SaveServiceHelper, whose STORE map is also read directly. main first saves base
 * data and sets the request user and organization. It then drives form plug-ins through FormView
 * events, operation plug-ins through runOperation, a validator, a conversion plug-in and five
 * upgrade services, reading results back with stored. rec, row and fill build records from
 * alternating field and value arguments, and save writes a record and returns the same object so
 * calls can be chained.
 */
package kd.scm.pur.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.service.upgrade.IUpgradeService;
import kd.scm.pur.formplugin.PurParamEditPlugin;
import kd.scm.pur.formplugin.PurSendQueryPlugin;
import kd.scm.pur.formplugin.edit.PurClaimEdit;
import kd.scm.pur.opplugin.PurRequestDefaultOp;
import kd.scm.pur.opplugin.PurReturnAuditOp;
import kd.scm.pur.opplugin.botp.PurScheduleDeliveryToSaloutstockPlugin;
import kd.scm.pur.opplugin.upgrade.PurActCheckPriceOrAmountUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurDiscountTypeUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurInvoiceCheckNoUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurInvoiceInvoiceTypeUpgradePluginImpl;
import kd.scm.pur.opplugin.upgrade.PurStockListUpgradePluginImpl;
import kd.scm.pur.opplugin.validator.PurStockUrgeValidator;

/**
 * Plays the host: puts records into the stand-in's store, runs each plug-in as the host does and prints what came back.
 */
public class PurHostExample {

    public static void main(String[] args) {
        // The user and this inventory organization become the request context below;
        // PurBizPersonUtil reads the user back from RequestContext.
        DynamicObject user = save(rec("bos_user", "name", "Wang"));
        DynamicObject org = save(rec("bos_org", "fisinventory", true));
        // A second organization without the inventory flag gives OrgUtil's inventory filter
        // something to drop.
        save(rec("bos_org", "fisinventory", false));
        RequestContext.get().setUserId(user.getString("id"));
        RequestContext.get().setOrgId(org.getLong("id"));
        // The partner joins the supplier to its default contact, the data
        // PurSupplierContacterUtil.supplierChange reads.
        DynamicObject partner = save(rec("bd_bizpartner"));
        DynamicObject supplier = save(rec("bd_supplier", "bizpartner", partner));
        save(rec("bd_bizpartneruser", "name", "Contact A", "bizpartner", partner, "isdefault", true));
        // Status C matches the audited buyer that PurBizPersonUtil looks for.
        save(rec("pur_bizperson", "name", "Buyer Wang", "user", user, "status", "C", "createorg", org));
        save(rec("scp_bizperson", "user", user, "status", "C"));
        // The self link makes ApiConfigUtil.hasCQScmConfig true; the first default channel has no
        // link, while the eas and xkcloud channels carry links that PurJointChannelHelper can
        // match by type.
        DynamicObject selfLink = save(rec("isc_database_link", "database_type", "self"));
        DynamicObject channel = save(rec("pbd_scdatachannel", "connecterp", "0", "isdefault", true));
        for (String type : new String[]{"eas", "xkcloud"}) {
            save(rec("pbd_scdatachannel", "connecterp", type, "isclink", save(rec("isc_database_link", "database_type", type)), "isdefault", true));
        }
        save(rec("eae607fb000143ac", "connecterp", "0", "iscblink", selfLink));
        // pcs has precision 0 and box has precision 2, so rate 12 turns 24 pcs into 2.00 boxes in
        // CommonUtil.getDesQtyConv.
        DynamicObject pcs = save(rec("bd_measureunits", "precision", 0));
        DynamicObject box = save(rec("bd_measureunits", "precision", 2));
        DynamicObject material = save(rec("bd_material", "name", "Bolt M6", "baseunit", pcs));
        save(rec("bd_measureunitconv", "material", material, "srcunit", pcs, "desunit", box, "rate", 12));
        DynamicObject order = rec("pur_order", "billno", "PO-001", "billdate", new Date());
        // The row references the first default channel, so MultiDataChannelHelper would list
        // PO-001 for it, and its discountrate 5 is the case upgradeDiscounttype turns into type A.
        DynamicObject orderRow = row(order, "discountrate", 5, "pobillid", "ERP-1", "poentryid", "ERP-1-1", "jointdatachannelid", channel.getPkValue());
        save(order);
        // The refund apply is linked later from the return row through srcbilltype and srcbillid.
        DynamicObject apply = save(rec("pur_refundapply", "billno", "RA-001", "cfmstatus", "A"));

        // The parameter form opens on a new record with connecterp 0; the same value is then
        // changed again and the form released before the channel's stored link is read.
        FormView param = view("eae607fb000143ac", new PurParamEditPlugin(), rec("eae607fb000143ac", "connecterp", "0"));
        print("PurParamEditPlugin status", param.getModel().getValue("recbillstatus"), "eas panels", param.isVisible("flexenable_easap"),
                "status panel", param.isVisible("flexpanelap3"), "erp enabled", param.isEnable("connecterp"), "link picker", param.selectF7("iscblink").getCustomQFilters());
        param.change("connecterp", "0", -1);
        param.release();
        print("PurParamEditPlugin channel link", stored(channel).get("isclink_id"), "requested", OperationServiceHelper.REQUESTED);

        // The query form opens with no data, and its return data and closed flag are printed after
        // the query operation.
        FormView query = view("pur_sendquery", new PurSendQueryPlugin(), null);
        print("PurSendQueryPlugin changed", query.getModel().getDataChanged(), "rcvorg picker", ((ListShowParameter) query.selectF7("rcvorg").getFormShowParameter()).getListFilterParameter().getQFilters());
        query.operate("query", true);
        print("PurSendQueryPlugin returned", query.getReturnData(), "closed", query.isClosed());

        FormView claim = view("pur_claim", new PurClaimEdit(), null);
        DynamicObject claimBill = claim.getModel().getDataEntity();
        claimBill.set("billno", "CL-001");
        // Two rows without material give the change events a row 0 and a row 1 to address.
        row(claimBill, "materialid", null, "claimtaxamount", new BigDecimal("10.00"));
        row(claimBill, "materialid", null, "claimtaxamount", null);
        // Changes arrive as supplier, material, amount, then disposal type; -1 is passed for
        // header fields and a row index for entry fields.
        claim.change("supplier", supplier, -1);
        claim.change("materialid", material, 0);
        claim.change("claimtaxamount", new BigDecimal("5.50"), 1);
        claim.change("disposaltype1", "2", -1);
        print("PurClaimEdit bill", claimBill, "billdate enabled", claim.isEnable("billdate"), "contacter picker", claim.selectF7("contacter").getCustomQFilters());
        claim.operate("claimexe", true);
        ((AttachmentPanel) claim.getControl("attachmentpanel")).getAttachmentData().add(Collections.singletonMap("name", "photo.png"));
        claim.operate("comfirmexe", true);
        claim.operate("historyversion", true);
        print("PurClaimEdit invoked", claim.getInvokedOperations(), "history list", ((ListShowParameter) claim.getShownForms().get(0)).getListFilterParameter().getQFilters());

        // The request rows carry seq and qty, the fields PurRequestSaveUtil keys and sums, e.g. 2
        // plus 3 gives 5, and they have no receiving organization of their own.
        DynamicObject request = rec("pur_request", "billno", "PR-001", "org", org, "creator", user);
        row(request, "seq", 1, "qty", 2);
        row(request, "seq", 2, "qty", 3);
        runOperation(new PurRequestDefaultOp(), request);
        print("PurRequestDefaultOp bill", request);

        DynamicObject purReturn = rec("pur_return", "billno", "RT-001");
        // The return row links to the saved order row and to the refund apply, and the printout
        // rereads both from the store.
        row(purReturn, "qty", 5, "poentryid", orderRow.getPkValue(), "srcbilltype", "pur_refundapply", "srcbillid", apply.getPkValue());
        runOperation(new PurReturnAuditOp(), purReturn);
        print("PurReturnAuditOp refund apply", stored(apply), "order", stored(order), "sales returns", SaveServiceHelper.STORE.get("scp_salreturn").values(),
                "check relations", SaveServiceHelper.STORE.get("scm_checkrelation").values(), "requested", OperationServiceHelper.REQUESTED.get(2));

        // The cache maps user id to order id to a time 20 minutes, or 1,200,000 ms, before now,
        // stored as a string of epoch milliseconds.
        AppCache.get("scm-pur").put("userStockUrgeLimit", new HashMap<>(Collections.singletonMap(user.getString("id"),
                Collections.singletonMap(order.getString("id"), String.valueOf(System.currentTimeMillis() - 20 * 60 * 1000)))));
        PurStockUrgeValidator validator = new PurStockUrgeValidator();
        // The validator gets the saved order, wrapped as its only data entity.
        validator.setDataEntities(new ExtendedDataEntity[]{new ExtendedDataEntity(order)});
        validator.validate();
        print("PurStockUrgeValidator errors", validator.getErrorMessages());

        DynamicObject outbound = rec("scp_saloutstock");
        // srcentryid 501 is the name of the option variable below, and each field name in its JSON
        // carries the same _501 suffix.
        row(outbound, "srcentryid", "501", "qty", 24, "material", material, "basicunit", pcs);
        OperateOption option = OperateOption.create();
        option.setVariableValue("srcOrderEntryIds", "[" + orderRow.getPkValue() + "]");
        // The first JSON object pairs 24 with box and the order row id; the second pairs 6 with
        // pcs and has no entry id.
        option.setVariableValue("501", "[{\"matchorderbasicqty_501\":\"24\",\"unit_501\":\"" + box.getPkValue() + "\",\"entryid_501\":\"" + orderRow.getPkValue()
                + "\"},{\"matchorderbasicqty_501\":\"6\",\"unit_501\":\"" + pcs.getPkValue() + "\"}]");
        PurScheduleDeliveryToSaloutstockPlugin convert = new PurScheduleDeliveryToSaloutstockPlugin();
        convert.setOption(option);
        AfterBuildQueryParemeterEventArgs queryArgs = new AfterBuildQueryParemeterEventArgs();
        convert.afterBuildQueryParemeter(queryArgs);
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.add("scp_saloutstock", new ExtendedDataEntity(outbound));
        convert.afterConvert(new AfterConvertEventArgs(targets));
        print("PurScheduleDeliveryToSaloutstockPlugin source fields", queryArgs.getSrcFields(), "bill", outbound);

        // Each record below gives one upgrade a field to fill: a zero check price, an invoice with
        // no check number or type and tax 13, and a stock list with an organization but no stock
        // organization.
        DynamicObject instock = rec("pur_instock", "billdate", new Date());
        row(instock, "price", 3, "amount", 30, "actcheckprice", 0);
        save(instock);
        save(rec("pur_invoice", "billno", "INV-001", "billdate", new Date(), "taxamount", 13));
        save(rec("pur_stocklist", "org", org));
        for (IUpgradeService upgrade : new IUpgradeService[]{new PurActCheckPriceOrAmountUpgradePluginImpl(), new PurDiscountTypeUpgradePluginImpl(),
                new PurInvoiceCheckNoUpgradePluginImpl(), new PurInvoiceInvoiceTypeUpgradePluginImpl(), new PurStockListUpgradePluginImpl()}) {
            print(upgrade.getClass().getSimpleName(), upgrade.beforeExecuteSqlWithResult("1.0", "plan", "scm", "script").getLog());
        }
        // The empty labels keep print's label and value pairing while the stored records are
        // printed one after another.
        print("upgraded", stored(instock), "", stored(order), "", SaveServiceHelper.STORE.get("pur_invoice").values(), "", SaveServiceHelper.STORE.get("pur_stocklist").values());
    }

    /**
     * Calls the operation events in the order prepare properties, begin transaction, save, end
     * transaction, so endOperationTransaction receives the bill after it has been saved.
     */
    private static void runOperation(AbstractOperationServicePlugIn op, DynamicObject bill) {
        DynamicObject[] bills = {bill};
        op.onPreparePropertys(new PreparePropertysEventArgs());
        op.beginOperationTransaction(new BeginOperationTransactionArgs(bills));
        SaveServiceHelper.save(bills);
        op.endOperationTransaction(new EndOperationTransactionArgs(bills));
    }

    /**
     * Every form gets the same custom params, claim and a customfilter map whose purorgid is the
     * current request organization; data is null for the query and claim forms.
     */
    private static FormView view(String formId, AbstractFormPlugin plugin, DynamicObject data) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().put("claim", "claim");
        parameter.getCustomParams().put("customfilter", Collections.singletonMap("purorgid", RequestContext.get().getOrgId()));
        FormView view = new FormView(parameter, plugin);
        view.open(data);
        return view;
    }

    /**
     * Arguments alternate label and value; an odd count makes the last value lookup throw
     * ArrayIndexOutOfBoundsException, e.g. (a, 1, b) fails.
     */
    private static void print(Object... labelsAndValues) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            line.append(labelsAndValues[i]).append(": ").append(labelsAndValues[i + 1]).append("; ");
        }
        System.out.println(line);
    }

    /**
     * Reloads by primary key and entity name, so printouts show what the store returns after the
     * plug-ins have run.
     */
    private static DynamicObject stored(DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingleFromCache(obj.getPkValue(), obj.getDynamicObjectType().getName());
    }

    /**
     * Builds an unsaved record of the entity; pairs fill its fields, e.g. rec("bos_org",
     * "fisinventory", true).
     */
    private static DynamicObject rec(String entity, Object... fieldsAndValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), fieldsAndValues);
    }

    /**
     * Rows always go into materialentry, the entry key that every bill in main uses.
     */
    private static DynamicObject row(DynamicObject bill, Object... fieldsAndValues) {
        return fill(bill.getDynamicObjectCollection("materialentry").addNew(), fieldsAndValues);
    }

    private static DynamicObject fill(DynamicObject obj, Object... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            // Each key must be a String or the cast fails; values are set as given, null included.
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return obj;
    }

    /**
     * Returns the same object, so a saved record can be passed straight into another rec call.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
