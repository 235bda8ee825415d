// Stand-in for the host platform's DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A name that is not defined adds a new property here, so this stub never gives null, unlike
     * the platform's type, which returns null for an unknown name.
     */
    public DynamicProperty getProperty(String name) {
        return properties.computeIfAbsent(name, DynamicProperty::new);
    }

    public Collection<DynamicProperty> getProperties() {
        return properties.values();
    }
}
