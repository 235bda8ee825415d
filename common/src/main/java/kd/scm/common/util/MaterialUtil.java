/*
 * Copies the chosen material's name and base unit onto one entry row of the form's data.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 物料字段联动
 */
public class MaterialUtil {

    /**
     * 物料变化时带出分录行的物料名称与基本单位
     */
    public static void materialChanged(IDataModel model, String field, DynamicObject material, String entryKey, int row) {
        // row is a zero-based index into the named entry collection and must already exist.
        DynamicObject entry = model.getDataEntity(true).getDynamicObjectCollection(entryKey).get(row);
        entry.set("materialname", material.getString("name"));
        entry.set("unit", material.get("baseunit"));
    }
}
