/*
 * Reads one field from the first record of an application parameter form, flattening a reference
 * value into a map of its fields.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 应用参数读取
 */
public class ParamUtil {

    public static Object getParamObj(String formId, String key) {
        DynamicObject[] params = BusinessDataServiceHelper.load(formId, key, new QFilter[0]);
        // Null when the form has no records at all.
        if (params.length == 0) {
            return null;
        }
        Object value = params[0].get(key);
        return value instanceof DynamicObject ? DynamicObjectUtil.plainObject2Map((DynamicObject) value) : value;
    }
}
