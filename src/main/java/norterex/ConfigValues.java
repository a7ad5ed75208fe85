/*
 * Reads store values as lists of strings.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ConfigValues {
    private ConfigValues() {
    }

    public static List asStrings(ConfigValue value) {
        List strings = new ArrayList();
        // A collection gives one string per element, any other value a one-element list; for
        // example, [1, a] gives the strings 1 and a, and 5 gives the single string 5.
        for (Object each : value.value instanceof Collection ? (Collection) value.value : List.of(value.value)) {
            strings.add(String.valueOf(each));
        }
        return strings;
    }

    public static List get(String key, List defaultValue, ConfigurationStore store) {
        ConfigValue value = store.getValue(key);
        // A missing key gives the default list unchanged.
        return value != null ? asStrings(value) : defaultValue;
    }
}
