/*
 * Wraps the text shown in a file dialog's title bar.
 */
package norterex;

public record FileDialogTitle(String text) {
}
