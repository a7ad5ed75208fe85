/*
 * Loads a YAML file into a map, lets callers read and change it, and writes the whole map back in
 * block style. Every method here that touches the map synchronizes on the store, the same lock
 * ConfigNode and ConfigurationList take. A counter of open updates holds back writes until the
 * outermost update ends; a change made with none open is written by changed at once.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML map held in memory and written back to its file. Top-level keys are literal, so a key may
 * hold a dot. A change outside any update is written at once.
 */
public class ConfigurationStore implements TransactionalConfig {
    private final Path file;
    private final Map<String, Object> data;
    private int depth;

    public ConfigurationStore(Path file) {
        this.file = file;
        try {
            // An empty file loads as null, so both a missing and an empty file start from an empty
            // map.
            Map<String, Object> loaded = Files.exists(file) ? new Yaml().load(Files.readString(file)) : null;
            data = loaded != null ? loaded : new LinkedHashMap<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized Object update(Supplier action) {
        // Nested updates only raise the count; the finally writes once when the outermost one
        // ends, even if the action threw.
        depth++;
        try {
            return action.get();
        } finally {
            if (--depth == 0) {
                write();
            }
        }
    }

    synchronized void changed() {
        if (depth == 0) {
            write();
        }
    }

    private void write() {
        DumperOptions options = new DumperOptions();
        // Block style puts each map entry and list item on its own line.
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            // The whole file is rewritten each time; an IO failure surfaces as
            // UncheckedIOException.
            Files.writeString(file, new Yaml(options).dump(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized Object get(String key) {
        return data.get(key);
    }

    synchronized void set(String key, Object value) {
        data.put(key, value);
        changed();
    }

    public ConfigurationList getList(String name) {
        return new ConfigurationList(this, name);
    }

    public synchronized ConfigValue getValue(String key) {
        // A key stored with null still yields a ConfigValue, so null here means the key is absent.
        return data.containsKey(key) ? new ConfigValue(data.get(key)) : null;
    }

    public synchronized void remove(String key) {
        // remove returns the old value, so a key that held null is dropped without a write.
        if (data.remove(key) != null) {
            changed();
        }
    }

    public synchronized String getString(String key, String defaultValue) {
        Object value = data.get(key);
        // A null or missing value gives the default; others go through toString.
        return value != null ? value.toString() : defaultValue;
    }

    public synchronized ConfigNode getNode(String key) {
        Object value = data.get(key);
        // Only a map value gives a node; a missing key or any other type gives null.
        return value instanceof Map ? new ConfigNode(this, (Map<String, Object>) value) : null;
    }
}
