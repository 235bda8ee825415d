// Stand-in for the host platform's ExtendedDataEntitySet.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {
    private final Map<String, List<ExtendedDataEntity>> byEntity = new HashMap<>();

    public void add(String entityKey, ExtendedDataEntity entity) {
        byEntity.computeIfAbsent(entityKey, key -> new ArrayList<>()).add(entity);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return byEntity.getOrDefault(entityKey, new ArrayList<>()).toArray(new ExtendedDataEntity[0]);
    }
}
