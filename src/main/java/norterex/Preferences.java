/*
 * An empty class; its instances carry no state or behaviour.
 */
package norterex;

public final class Preferences {
}
