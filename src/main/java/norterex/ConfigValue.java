/*
 * Holds a raw value read from the store, which may be a collection.
 */
package norterex;

public class ConfigValue {
    final Object value;

    ConfigValue(Object value) {
        this.value = value;
    }
}
