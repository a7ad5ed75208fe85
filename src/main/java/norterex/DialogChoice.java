/*
 * Choices a dialog can return; DEFAULT is the only one.
 */
package norterex;

public enum DialogChoice {
    DEFAULT
}
