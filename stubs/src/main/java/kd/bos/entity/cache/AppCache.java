// Stand-in for the host platform's AppCache.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new HashMap<>();

    public static IAppCache get(String app) {
        return CACHES.computeIfAbsent(app, key -> new IAppCache() {
            private final Map<String, Object> values = new HashMap<>();

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }
        });
    }
}
