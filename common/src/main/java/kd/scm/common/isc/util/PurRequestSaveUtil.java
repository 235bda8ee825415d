/*
 * Completes purchase request data during save from maps built per bill. Header values are looked
 * up by the lower-cased bill number, and row values by that number plus an underscore and the row
 * seq. Rows left without a receiving organization take the header's, and the bill's total quantity
 * is rebuilt from the row map.
 */
package kd.scm.common.isc.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 采购申请单保存时补充单据数据；界面数据按小写单号、分录按"单号_序号"取
 */
public class PurRequestSaveUtil {

    public void setHeadSpecialProperties(DynamicObject bill) {
        bill.set("modifytime", TimeServiceHelper.now());
    }

    /**
     * 分录收货组织为空时取单头组织
     */
    public void beforeAddEntity(List<DynamicObject> bills, Map<String, Map<String, Object>> headDataMap, Map<String, Map<String, Object>> entryDataMap) {
        for (DynamicObject bill : bills) {
            // The header map must hold the lower-cased bill number, e.g. pr-001 for PR-001; a
            // missing key leaves head null and the set below throws.
            Map<String, Object> head = headDataMap.get(bill.getString("billno").toLowerCase());
            for (DynamicObject entry : bill.getDynamicObjectCollection("materialentry")) {
                // A zero id means no receiving organization was chosen; rows that already have one
                // keep it.
                if (entry.getLong("entryrcvorg_id") == 0L) {
                    entry.set("entryrcvorg_id", head.get("org"));
                }
            }
        }
    }

    /**
     * 合计数量取分录数量之和
     */
    public void afterAddEntity(List<DynamicObject> bills, Map<String, Map<String, Object>> headDataMap, Map<String, Map<String, Object>> entryDataMap) {
        for (DynamicObject bill : bills) {
            String number = bill.getString("billno").toLowerCase();
            BigDecimal sumQty = BigDecimal.ZERO;
            for (DynamicObject entry : bill.getDynamicObjectCollection("materialentry")) {
                // Key example: bill PR-001, row seq 1 reads pr-001_1; every row must have an entry
                // in the map.
                Object qty = entryDataMap.get(number + "_" + entry.get("seq")).get("qty");
                // The value goes through toString so integer and decimal values both parse, and a
                // missing qty adds zero, e.g. rows of 2 and 3 give 5.
                sumQty = sumQty.add(qty == null ? BigDecimal.ZERO : new BigDecimal(qty.toString()));
            }
            bill.set("sumqty", sumQty);
        }
    }
}
