/*
 * Reads a boolean parameter by its number, returning false, never null, when no parameter with
 * that number exists.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 参数配置读取
 */
public class ParamConfigUtil {

    public static Boolean getCacheBooleanParamConfig(String key) {
        DynamicObject[] configs = BusinessDataServiceHelper.load("pbd_paramconfig", "value", new QFilter[]{new QFilter("number", "=", key)});
        // With several matches, the first loaded decides.
        return configs.length > 0 && configs[0].getBoolean("value");
    }
}
