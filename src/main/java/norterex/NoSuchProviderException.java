/*
 * An unchecked exception with no message or fields of its own.
 */
package norterex;

public class NoSuchProviderException extends RuntimeException {
}
