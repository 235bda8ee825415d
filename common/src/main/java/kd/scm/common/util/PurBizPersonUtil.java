/*
 * Finds the buyer record linked to the current request user with status C, the audited code, and
 * returns its primary key, or null; with several, the first loaded is used.
 */
package kd.scm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 采购员
 */
public class PurBizPersonUtil {

    /**
     * 当前用户的已审核采购员主键，没有时为null
     */
    public static Object getBizPerson() {
        DynamicObject[] persons = BusinessDataServiceHelper.load("pur_bizperson", "id",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getUserId()), new QFilter("status", "=", "C")});
        return persons.length > 0 ? persons[0].getPkValue() : null;
    }
}
