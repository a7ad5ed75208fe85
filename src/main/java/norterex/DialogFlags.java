/*
 * Three flags for a dialog window: resizable, kept on top, and modal.
 */
package norterex;

public record DialogFlags(boolean resizable, boolean onTop, boolean modal) {
}
