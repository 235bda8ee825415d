/*
 * A conversion plugin that builds scp_saloutstock bills and can split their rows. It asks the
 * source query for the entry id and purchase-order link fields. After conversion it fills default
 * header values and copies the settlement org to each row. When the option variables carry a JSON
 * list for a row's source entry id, the rows are replaced by clones whose unit, quantities and
 * order link come from that list. Order entry details for the ids in "srcOrderEntryIds" are
 * queried once by getErpPoEntryInfoMap and then shared with every setRowPro call.
 */
package kd.scm.pur.opplugin.botp;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOptionPrivate;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.util.CommonUtil;

/**
 * 协同单据转单插件
 *
 */
public final class PurScheduleDeliveryToSaloutstockPlugin extends AbstractConvertPlugIn {

    private final static Log logger = LogFactory.getLog(PurScheduleDeliveryToSaloutstockPlugin.class);

    @Override
    public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
        super.beforeBuildGroupMode(e);

    }

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // The entry id and order-link fields are requested so that they are carried into the
        // converted rows, which setRowPro reads and overrides.
        super.afterBuildQueryParemeter(e);
        // 明细id
        e.addSrcField("materialentry.id");
        // 订单单号
        e.addSrcField("materialentry.pobillno");
        // 订单Id
        e.addSrcField("materialentry.pobillid");
        // 订单明细id
        e.addSrcField("materialentry.poentryid");
        // 收货组织
        e.addSrcField("materialentry.entryrcvorg");
        // 收货仓库
        e.addSrcField("materialentry.warehouse");


    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        // The cast requires the option to be an OperateOptionPrivate. Its variables hold
        // "srcOrderEntryIds" plus per-source-entry-id JSON split lists.
        OperateOptionPrivate operation = (OperateOptionPrivate) getOption();
        Map<String, String> paramMap = operation.getVariables();

        String srcOrderEntryIdsString = paramMap.get("srcOrderEntryIds");

        // This map stays empty when no "srcOrderEntryIds" variable is passed. In that case
        // setRowPro finds no order entry, and the clones keep their copied order links.
        Map<Long, DynamicObject> entryInfoMap = new HashMap<>(1024);


        if (srcOrderEntryIdsString != null && !srcOrderEntryIdsString.isEmpty()) {
            entryInfoMap.putAll(getErpPoEntryInfoMap(srcOrderEntryIdsString));
        }


        // Only target entities keyed scp_saloutstock are processed.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("scp_saloutstock");
        for (ExtendedDataEntity extendedDataEntity : entitys) {
            DynamicObject bill = extendedDataEntity.getDataEntity();

            // 设置默认值
            setDefaultValue(bill);


            Long settleOrg = bill.getLong("settleorg_id");

            BigDecimal sumQty = BigDecimal.ZERO;
            BigDecimal splitSumQty = BigDecimal.ZERO;

            DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
            DynamicObjectType rowDynamicObjectType = rows.getDynamicObjectType();
            // Clones from all rows collect here, and seq counts across the whole bill; for
            // example, row A with two maps and row B with one give seqs 1, 2 and 3.
            DynamicObjectCollection splitBillEntrys = new DynamicObjectCollection();
            long seq = 1;
            for (DynamicObject row : rows) {
                String entryId = row.getString("srcentryid");
                if (null != settleOrg) {
                    row.set("entrysettleorg", settleOrg);
                }

                // The variable key is the row's source entry id string. A missing or empty value
                // means the row is not split.
                String entryParamStr = paramMap.get(entryId);
                if (entryParamStr != null && !entryParamStr.isEmpty()) {
                    List<Map<String, String>> entryParamList = SerializationUtils.fromJsonString(entryParamStr, List.class);
                    for (Map<String, String> map : entryParamList) {
                        // Each map in the list yields one clone of the row. The clone's parent is
                        // set to the row's bill.
                        DynamicObject splitEntry = (DynamicObject) OrmUtils.clone(row, false, true);
                        splitEntry.setParent(row.getParent());

                        setRowPro(map, rowDynamicObjectType, splitEntry, entryInfoMap);

                        splitEntry.set("seq", seq);
                        splitBillEntrys.add(splitEntry);
                        BigDecimal splitQty = splitEntry.getBigDecimal("qty");
                        splitSumQty = splitSumQty.add(splitQty == null ? BigDecimal.ZERO : splitQty);

                        seq++;
                    }
                }
                BigDecimal qty = row.getBigDecimal("qty");
                qty = qty == null ? BigDecimal.ZERO : qty;
                // sumQty adds each original row's qty, counting a null qty as zero.
                sumQty = sumQty.add(qty);
            }

            // Once any row was split, the entry collection is replaced by the clones alone, so
            // rows without a split list are dropped. For example, if row A has two splits and row
            // B none, the bill keeps only A's two clones, and sumqty is their qty total.
            if (!splitBillEntrys.isEmpty()) {
                bill.set("materialentry", splitBillEntrys);
                sumQty = splitSumQty;
            }

            bill.set("sumqty", sumQty);
        }


    }

    /**
     * Fills org from the request context and contacter_id from the current user's business person,
     * each only when empty.
     */
    private void setDefaultValue(DynamicObject dynamicObject) {
        // 组织为空时默认为当前组织
        if (dynamicObject.get("org") == null) {
            dynamicObject.set("org", RequestContext.get().getOrgId());
        }

        if (dynamicObject.get("contacter") == null) {
            dynamicObject.set("contacter_id", setCurrentContacter());
        }

    }

    private Object setCurrentContacter() {
        // Loads scp_bizperson records linked to the current user with status "C". It returns the
        // first one's primary key, or 0L when none match.
        QFilter qFilter = new QFilter("user", "=", UserServiceHelper.getCurrentUserId())
                .and(new QFilter("status", "=", "C"));

        DynamicObject[] operators = BusinessDataServiceHelper.load("scp_bizperson", "masterid,name,number", new QFilter[]{qFilter});
        if (operators != null && operators.length > 0) {
            return operators[0].getPkValue();
        }
        return 0L;
    }

    /**
     * Keys in the split map carry the source entry id as suffix after "matchorderbasicqty_",
     * "unit_", "billno_" or "entryid_". Values are written through the row type's properties.
     */
    private void setRowPro(Map<String, String> paramMap, DynamicObjectType dynamicObjectType, DynamicObject row, Map<Long, DynamicObject> srcOrderMap) {

        String srcentryid = row.getString("srcentryid");
        DynamicObject material = row.getDynamicObject("material");
        DynamicObject basicunit = row.getDynamicObject("basicunit");

        DynamicProperty qtyPro = dynamicObjectType.getProperty("qty");
        DynamicProperty basicqtyPro = dynamicObjectType.getProperty("basicqty");
        DynamicProperty unitPro = dynamicObjectType.getProperty("unit_id");

        DynamicProperty pobillidPro = dynamicObjectType.getProperty("pobillid");
        DynamicProperty poentryidPro = dynamicObjectType.getProperty("poentryid");
        DynamicProperty pobillnoPro = dynamicObjectType.getProperty("pobillno");

        DynamicProperty jointdatachannelidpro = dynamicObjectType.getProperty("jointdatachannelid");

        String matchOrderBasicQtyString = paramMap.get("matchorderbasicqty_" + srcentryid);
        String unitId = paramMap.get("unit_" + srcentryid);

        BigDecimal qty = BigDecimal.ZERO;
        // The unit, qty and basicqty are changed only when both the basic quantity and the unit id
        // are present; otherwise the cloned values stay.
        if (matchOrderBasicQtyString != null && unitId != null) {
            // A non-numeric quantity string throws NumberFormatException here, and a non-numeric
            // unit id throws it at Long.parseLong below.
            BigDecimal matchOrderBasicQty = new BigDecimal(matchOrderBasicQtyString);

            DynamicObject unit = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(unitId), "bd_measureunits");
            unitPro.setValue(row, unit.getLong("id"));


            // getDesQtyConv converts the basic quantity from the material's basic unit into the
            // chosen unit for qty. basicqty keeps the unconverted value.
            qty = CommonUtil.getDesQtyConv(material, basicunit, matchOrderBasicQty, unit);
            qtyPro.setValue(row, qty);
            basicqtyPro.setValue(row, matchOrderBasicQty);
        }
        String srcOrderBillNo = paramMap.get("billno_" + srcentryid);
        if (srcOrderBillNo != null && !srcOrderBillNo.isEmpty()) {
            // This bill number is overwritten below when the order entry lookup succeeds.
            pobillnoPro.setValue(row, srcOrderBillNo);
        }


        String srcOrderEntryId = paramMap.get("entryid_" + srcentryid);
        if (srcOrderEntryId != null && !srcOrderEntryId.isEmpty()) {
            // A missing order entry leaves the bill number, order ids and channel id as they were.
            DynamicObject dynamicObject = srcOrderMap.get(Long.parseLong(srcOrderEntryId));

            if (dynamicObject != null) {
                pobillnoPro.setValue(row, dynamicObject.get("billno"));
                pobillidPro.setValue(row, dynamicObject.get("pobillid"));
                poentryidPro.setValue(row, dynamicObject.get("poentryid"));

                jointdatachannelidpro.setValue(row, dynamicObject.get("jointdatachannelid"));
            }
        }

    }


    /**
     * 查询订单明细
     */
    private Map<Long, DynamicObject> getErpPoEntryInfoMap(String srcOrderEntryIdsString) {
        Set<Long> srcOrderEntryIds = SerializationUtils.fromJsonString(srcOrderEntryIdsString, Set.class);
        Map<Long, DynamicObject> srcOrderInfoMap = new HashMap<>(srcOrderEntryIds.size());

        if (!srcOrderEntryIds.isEmpty()) {
            // The aliases give each flat row the keys entryid, pobillid, poentryid and
            // jointdatachannelid, which setRowPro reads.
            String propertieString = "id,billno,materialentry.id entryid,materialentry.pobillid pobillid,materialentry.poentryid poentryid,materialentry.jointdatachannelid jointdatachannelid";
            ORM orm = ORM.create();
            // Try-with-resources closes the DataSet after it has been copied into plain objects.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("getErpPoEntryInfo", "pur_order", propertieString, new QFilter[]{new QFilter("materialentry.id", "in", srcOrderEntryIds)}, "id")) {
                DynamicObjectCollection dynamicObjects = orm.toPlainDynamicObjectCollection(dataSet);
                for (DynamicObject bill : dynamicObjects) {
                    // Results are keyed by order entry id, which matches the parsed "entryid_"
                    // values in setRowPro.
                    srcOrderInfoMap.put(bill.getLong("entryid"), bill);
                }
            }

            srcOrderEntryIds.clear();
        }

        return srcOrderInfoMap;
    }
}
