/*
 * Dialog settings; defaults returns a new options object with no fields.
 */
package norterex;

public final class DialogOptions {
    public static DialogOptions defaults() {
        return new DialogOptions();
    }
}
