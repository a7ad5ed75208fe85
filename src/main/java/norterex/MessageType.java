/*
 * The two kinds of message box: WARNING adds Cancel, ERROR has OK only.
 */
package norterex;

public enum MessageType {
    WARNING, ERROR
}
