/*
 * A checked exception carrying only a message.
 */
package norterex;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
