// Stand-in for the host platform's BusinessDataServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Loads from the in-memory map that SaveServiceHelper fills instead of the database, ignores the
 * fields argument, and loadFromCache keeps no cache but calls load each time.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject stored : SaveServiceHelper.STORE.getOrDefault(entity, Collections.emptyMap()).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.match(stored);
            }
            if (match) {
                found.add((DynamicObject) OrmUtils.clone(stored, false, false));
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> byPk = new LinkedHashMap<>();
        for (DynamicObject obj : load(entity, fields, filters)) {
            byPk.put(obj.getPkValue(), obj);
        }
        return byPk;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        DynamicObject stored = SaveServiceHelper.STORE.getOrDefault(entity, Collections.emptyMap()).get(String.valueOf(pk));
        return stored == null ? null : (DynamicObject) OrmUtils.clone(stored, false, false);
    }
}
