// Stand-in for the host platform's DynamicObject.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String key) {
        if (values.containsKey(key) || !key.endsWith("_id")) {
            return values.get(key);
        }
        Object ref = values.get(key.substring(0, key.length() - 3));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
    }

    public void set(String key, Object value) {
        type.getProperty(key);
        values.put(key, value);
        values.remove(key.endsWith("_id") ? key.substring(0, key.length() - 3) : key + "_id");
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null || "".equals(value) ? null : String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    public long getLong(String key) {
        String text = getString(key);
        return text == null ? 0L : new BigDecimal(text).longValue();
    }

    public BigDecimal getBigDecimal(String key) {
        String text = getString(key);
        return text == null ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    /**
     * Any key yields a collection in this stub, created empty and stored on first read, whereas
     * the platform's DynamicObject only has the entry collections its entity type defines.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        if (!(get(key) instanceof DynamicObjectCollection)) {
            set(key, new DynamicObjectCollection(new DynamicObjectType(key), this));
        }
        return (DynamicObjectCollection) get(key);
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
