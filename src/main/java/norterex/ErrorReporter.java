/*
 * Builds a MessageDialog of the error type with an OK button and default options for a failure.
 */
package norterex;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void error(String id, String title, String message, String details, boolean modal, UiContext uiContext) {
        new MessageDialog(MessageType.ERROR, id, title, message, details, "OK", DialogOptions.defaults(), modal, uiContext);
    }
}
