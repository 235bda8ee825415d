/*
 * Back-fills empty fields on existing bills of several entities. Each routine loads every bill of
 * one entity, optionally limited to bill dates on or after begin, and fills a value only where the
 * field is still empty or zero. It then saves the whole loaded set and appends a line such as
 * pur_invoice: 1 rows upgraded. to info.
 */
package kd.scm.pur.common.upgrade;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 旧数据升级；带开始日期的只升级该日期起的单据
 */
public class DataUpgradePluginUtils {

    public static void upgradeActcheckpriceOrAmount(String route, StringBuilder info, Date begin) {
        DynamicObject[] bills = load("pur_instock", begin);
        int count = 0;
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("materialentry")) {
                // Only rows whose check price is zero are touched; e.g. price 3 and amount 30 are
                // copied into both check fields.
                if (entry.getBigDecimal("actcheckprice").signum() == 0) {
                    entry.set("actcheckprice", entry.get("price"));
                    entry.set("actcheckamount", entry.get("amount"));
                    count++;
                }
            }
        }
        save("pur_instock", bills, count, info);
    }

    public static void upgradeDiscounttype(String route, StringBuilder info, Date begin) {
        DynamicObject[] bills = load("pur_order", begin);
        int count = 0;
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("materialentry")) {
                // A nonzero rate gives A, otherwise a nonzero amount gives B, and rows with
                // neither keep no type; e.g. rate 5 gives A.
                String discountType = entry.getBigDecimal("discountrate").signum() != 0 ? "A" : entry.getBigDecimal("discountamount").signum() != 0 ? "B" : null;
                if (entry.getString("discounttype") == null && discountType != null) {
                    entry.set("discounttype", discountType);
                    count++;
                }
            }
        }
        save("pur_order", bills, count, info);
    }

    public static void updateInvoiceCheckNo(String route, StringBuilder info, Date begin) {
        DynamicObject[] bills = load("pur_invoice", begin);
        int count = 0;
        for (DynamicObject bill : bills) {
            // The check number defaults to the bill's own number, e.g. INV-001.
            if (bill.getString("checkno") == null) {
                bill.set("checkno", bill.getString("billno"));
                count++;
            }
        }
        save("pur_invoice", bills, count, info);
    }

    public static void updateInvoiceInvoiceType(String route, StringBuilder info) {
        DynamicObject[] bills = load("pur_invoice", null);
        int count = 0;
        for (DynamicObject bill : bills) {
            if (bill.getString("invoicetype") == null) {
                // A nonzero tax amount gives type 2, otherwise 1; e.g. tax 13 gives 2.
                bill.set("invoicetype", bill.getBigDecimal("taxamount").signum() != 0 ? "2" : "1");
                count++;
            }
        }
        save("pur_invoice", bills, count, info);
    }

    public static void upgradePurStockOrg(String route, StringBuilder info) {
        DynamicObject[] bills = load("pur_stocklist", null);
        int count = 0;
        for (DynamicObject bill : bills) {
            // A zero id means no stock organization, so the bill's organization is used.
            if (bill.getLong("stockorg_id") == 0L) {
                bill.set("stockorg_id", bill.get("org_id"));
                count++;
            }
        }
        save("pur_stocklist", bills, count, info);
    }

    private static DynamicObject[] load(String entity, Date begin) {
        // A null begin loads every bill of the entity; all fields are loaded because the bills are
        // edited and saved back.
        return BusinessDataServiceHelper.load(entity, "*", begin == null ? new QFilter[0] : new QFilter[]{new QFilter("billdate", ">=", begin)});
    }

    private static void save(String entity, DynamicObject[] bills, int count, StringBuilder info) {
        // Every loaded bill is saved even when count is zero; count tallies rows for the
        // entry-level routine and bills for the header-level ones.
        SaveServiceHelper.save(bills);
        info.append(entity).append(": ").append(count).append(" rows upgraded. ");
    }
}
