/*
 * Writes purchase return bills back to their sources. One method sets the given confirm status on
 * every refund apply named as a row's source, with a single load and save. The other adds each
 * row's quantity to, or on reversal subtracts it from, the cumulative return quantity of the order
 * entry the row points to.
 */
package kd.scm.pur.opplugin.util;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 采购退货单回写
 */
public class PurReturnUtil {

    /**
     * 回写来源退货申请的确认状态
     */
    public static void writeBackRefundApplyConfirmStatus(DynamicObject[] returns, String status) {
        // A set, so an apply shared by several rows is loaded and saved once.
        Set<Object> applyIds = new HashSet<>();
        for (DynamicObject bill : returns) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                if ("pur_refundapply".equals(row.getString("srcbilltype"))) {
                    applyIds.add(row.get("srcbillid"));
                }
            }
        }
        DynamicObject[] applies = BusinessDataServiceHelper.load("pur_refundapply", "cfmstatus", new QFilter[]{new QFilter("id", "in", applyIds)});
        for (DynamicObject apply : applies) {
            apply.set("cfmstatus", status);
        }
        SaveServiceHelper.save(applies);
    }

    /**
     * 审核时累加、反审核时扣减订单分录的累计退货数量
     */
    public static void writeBackPoSumReturnQty(DynamicObject[] returns, boolean audit) {
        for (DynamicObject bill : returns) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                String poEntryId = row.getString("poentryid");
                if (poEntryId == null) {
                    continue;
                }
                // Negating on unaudit lets audit then unaudit net to zero: sumreturnqty 1 with a
                // row qty of 4 becomes 5, then 1 again.
                BigDecimal qty = audit ? row.getBigDecimal("qty") : row.getBigDecimal("qty").negate();
                // Each row loads and saves its order separately, so two rows pointing at one entry
                // are both applied in turn.
                DynamicObject[] orders = BusinessDataServiceHelper.load("pur_order", "materialentry.sumreturnqty", new QFilter[]{new QFilter("materialentry.id", "=", poEntryId)});
                for (DynamicObject order : orders) {
                    for (DynamicObject entry : order.getDynamicObjectCollection("materialentry")) {
                        // The loaded order holds all its entries; only the one whose id matches
                        // this row is changed.
                        if (poEntryId.equals(entry.getString("id"))) {
                            entry.set("sumreturnqty", entry.getBigDecimal("sumreturnqty").add(qty));
                        }
                    }
                }
                SaveServiceHelper.save(orders);
            }
        }
    }
}
