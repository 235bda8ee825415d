// Stand-in for the host platform's SaveServiceHelper: the in-memory record store.
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * Keeps copies in a static map and numbers new ids from 100000, where the platform writes records
 * to the database.
 */
public class SaveServiceHelper {
    public static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();
    private static long nextId = 100000L;

    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            giveIds(obj);
            STORE.computeIfAbsent(obj.getDynamicObjectType().getName(), entity -> new LinkedHashMap<>())
                    .put(obj.getString("id"), (DynamicObject) OrmUtils.clone(obj, false, false));
        }
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", nextId++);
        }
        for (DynamicProperty property : obj.getDynamicObjectType().getProperties().toArray(new DynamicProperty[0])) {
            if (obj.get(property.getName()) instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) obj.get(property.getName())) {
                    giveIds(row);
                }
            }
        }
    }
}
