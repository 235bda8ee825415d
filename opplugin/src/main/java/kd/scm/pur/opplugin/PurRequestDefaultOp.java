/*
 * When the default joint channel check reports both "eas" and "xkcloud" for the saved
 * requisitions, the bills are completed inside the operation's transaction through the shared
 * requisition-save helper. The field preparation step loads every header and material entry
 * property. The transaction step then sets each bill's special header properties and its modifier.
 * It flattens headers and entries into maps and passes them, with the bills, to beforeAddEntity
 * and then afterAddEntity.
 */
package kd.scm.pur.opplugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.common.isc.util.PurRequestSaveUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pur.business.PurJointChannelHelper;

/**
 * 默认协同渠道包含 eas 与 xkcloud 时，按采购申请单保存逻辑补充单据数据
 *
 */
public class PurRequestDefaultOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The wildcard keys load all header and materialentry properties, so the maps built below
        // are not limited to the operation's default field set.
        e.getFieldKeys().add("*");
        e.getFieldKeys().add("materialentry.*");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if (PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas")
                && PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud")) {
            DynamicObject[] dyns = e.getDataEntities();
            PurRequestSaveUtil helper = new PurRequestSaveUtil();
            for (DynamicObject dyn : dyns) {
                helper.setHeadSpecialProperties(dyn);
                // The modifier is set to the creator object already on the bill.
                dyn.set("modifier", dyn.getDynamicObject("creator"));
            }
            // The capacity is sized for one header per bill at the default 0.75 load factor; for
            // example, 3 bills give an initial capacity of 4.
            Map<String, Map<String, Object>> headDataMap = new HashMap<>((int) (dyns.length / 0.75));
            Map<String, Map<String, Object>> entryDataMap = new HashMap<>();
            String number;
            DynamicObjectCollection entryCol = null;

            for (DynamicObject dyn : dyns) {
                // 封装单据界面数据
                number = dyn.getString("billno").toLowerCase();
                // Keys are lower-cased bill numbers, so two bills whose numbers differ only in
                // letter case share one key and the later one wins.
                headDataMap.put(number, DynamicObjectUtil.plainObject2Map(dyn));
                // 封装单据明细界面数据
                entryCol = dyn.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : entryCol) {
                    // Entry keys join the lower-cased bill number and the entry seq; for example,
                    // seq 2 of bill REQ001 becomes "req001_2".
                    entryDataMap.put(number + "_" + entry.get("seq"), DynamicObjectUtil.plainObject2Map(entry));
                }
            }
            // Both helper calls receive the same list and map objects, so anything beforeAddEntity
            // puts into the maps is seen by afterAddEntity.
            helper.beforeAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
            helper.afterAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
        }
    }
}
