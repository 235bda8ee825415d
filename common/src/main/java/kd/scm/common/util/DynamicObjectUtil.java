/*
 * Flattens one data object into a map from field name to value, replacing referenced objects by
 * their primary keys and leaving entry collections out.
 */
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 单据数据转换工具
 */
public class DynamicObjectUtil {

    /**
     * 单据字段转为Map：引用字段取其主键，分录不转换
     */
    public static Map<String, Object> plainObject2Map(DynamicObject obj) {
        Map<String, Object> map = new HashMap<>();
        for (DynamicProperty property : obj.getDynamicObjectType().getProperties()) {
            Object value = obj.get(property.getName());
            if (!(value instanceof DynamicObjectCollection)) {
                // Null values are kept as null entries; e.g. a unit reference is stored as the
                // unit's id, not as the unit object.
                map.put(property.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return map;
    }
}
