// Stand-in for the host platform's OrmUtils.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class OrmUtils {
    public static Object clone(DynamicObject obj, boolean onlyDbProperty, boolean clearPk) {
        DynamicObject copy = new DynamicObject(obj.getDynamicObjectType());
        copy.setParent(obj.getParent());
        for (DynamicProperty property : obj.getDynamicObjectType().getProperties().toArray(new DynamicProperty[0])) {
            String name = property.getName();
            if (name.endsWith("_id") && obj.get(name.substring(0, name.length() - 3)) != null) {
                continue;
            }
            Object value = obj.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection rowCopies = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                for (DynamicObject row : rows) {
                    DynamicObject rowCopy = (DynamicObject) clone(row, onlyDbProperty, clearPk);
                    rowCopy.setParent(copy);
                    rowCopies.add(rowCopy);
                }
                value = rowCopies;
            } else if (value instanceof DynamicObject) {
                value = clone((DynamicObject) value, onlyDbProperty, false);
            }
            if (value != null && !(clearPk && "id".equals(name))) {
                copy.set(name, value);
            }
        }
        return copy;
    }
}
