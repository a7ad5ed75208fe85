/*
 * Views one map inside a ConfigurationStore; writes lock the store and call its changed hook, so
 * each put outside an update is written to the file at once.
 */
package norterex;

import java.util.Map;

public class ConfigNode {
    private final ConfigurationStore store;
    private final Map<String, Object> map;

    ConfigNode(ConfigurationStore store, Map<String, Object> map) {
        this.store = store;
        this.map = map;
    }

    public void put(String key, Object value) {
        synchronized (store) {
            map.put(key, value);
            store.changed();
        }
    }

    public <T> T get(String key, T defaultValue) {
        synchronized (store) {
            // containsKey decides, so a key stored with null yields null rather than the default;
            // the cast is unchecked, so a wrong type fails where the caller uses it.
            return map.containsKey(key) ? (T) map.get(key) : defaultValue;
        }
    }

    /**
     * The live map, handed out without the store's lock.
     */
    public Map asMap() {
        return map;
    }

    public void putAll(Map values) {
        synchronized (store) {
            map.putAll(values);
            store.changed();
        }
    }
}
