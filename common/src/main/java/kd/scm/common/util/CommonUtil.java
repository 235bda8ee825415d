/*
 * Converts a material quantity between measurement units by dividing by the stored conversion rate
 * and rounding half up to the target unit's precision.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 公共计算
 */
public class CommonUtil {

    /**
     * 按物料的计量单位换算率把源单位数量换算为目标单位数量，按目标单位精度四舍五入
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject srcUnit, BigDecimal qty, DynamicObject desUnit) {
        // The same unit id returns the quantity unchanged and unrounded, with no lookup.
        if (srcUnit.getLong("id") == desUnit.getLong("id")) {
            return qty;
        }
        DynamicObject[] convs = BusinessDataServiceHelper.load("bd_measureunitconv", "rate", new QFilter[]{new QFilter("material", "=", material.getPkValue()),
                new QFilter("srcunit", "=", srcUnit.getPkValue()), new QFilter("desunit", "=", desUnit.getPkValue())});
        // Without a conversion for this material and unit pair, the call stops with a business
        // error.
        if (convs.length == 0) {
            throw new KDBizException(ResManager.loadKDString("物料没有该计量单位的换算关系。", "CommonUtil_0", "scm-common"));
        }
        // Example: 24 pcs at rate 12 into a unit of precision 2 gives 2.00; with several matches
        // the first is used, and a zero rate throws ArithmeticException.
        return qty.divide(convs[0].getBigDecimal("rate"), (int) desUnit.getLong("precision"), RoundingMode.HALF_UP);
    }
}
