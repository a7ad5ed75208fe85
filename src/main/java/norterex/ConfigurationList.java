/*
 * Treats one top-level store key as a list of maps and hands out ConfigNode views on its entries.
 * Reads go through maps, which replaces a missing or non-list value with an empty list. Additions
 * run inside a store update so they end in a single write, and query holds the store's lock
 * without writing.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

public class ConfigurationList {
    private final ConfigurationStore store;
    private final String name;

    ConfigurationList(ConfigurationStore store, String name) {
        this.store = store;
        this.name = name;
    }

    private List<Map<String, Object>> maps() {
        Object list = store.get(name);
        // A missing key or a value of another type is replaced by an empty list, and that set is
        // itself written when no update is open.
        if (!(list instanceof List)) {
            list = new ArrayList<>();
            store.set(name, list);
        }
        return (List<Map<String, Object>>) list;
    }

    public ConfigNode addNew() {
        // Runs inside an update so creating the list and adding the map write the file once.
        return (ConfigNode) store.update(() -> {
            Map<String, Object> map = new LinkedHashMap<>();
            maps().add(map);
            return new ConfigNode(store, map);
        });
    }

    public ConfigNode findFirst(String key, Object value) {
        for (Map<String, Object> each : maps()) {
            // Objects.equals lets a null value match the first map lacking the key.
            if (Objects.equals(each.get(key), value)) {
                return new ConfigNode(store, each);
            }
        }
        return null;
    }

    public ConfigNode findOrCreate(String key, Object value) {
        ConfigNode node = findFirst(key, value);
        if (node == null) {
            // The entry and the put are written separately, since the put runs outside any update.
            node = addNew();
            node.put(key, value);
        }
        return node;
    }

    // The function's results in list order, nulls left out.
    public List mapEntries(Function<ConfigNode, Object> function) {
        return (List) query(() -> {
            List results = new ArrayList();
            // Iterates over a copy so the function may add or remove entries.
            for (Map<String, Object> each : new ArrayList<>(maps())) {
                Object result = function.apply(new ConfigNode(store, each));
                if (result != null) {
                    results.add(result);
                }
            }
            return results;
        });
    }

    public void replaceAll(List nodes) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (ConfigNode each : (List<ConfigNode>) nodes) {
            maps.add(each.asMap());
        }
        // The new list holds the nodes' own maps, and the set writes the file once.
        store.set(name, maps);
    }

    public Object query(Supplier action) {
        synchronized (store) {
            return action.get();
        }
    }

    public Object update(Supplier action) {
        return store.update(action);
    }
}
