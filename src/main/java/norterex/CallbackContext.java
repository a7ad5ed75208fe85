package norterex;

import java.util.Objects;

/**
 * Runs callbacks on the UI thread of its UiContext and shows failures there.
 */
public final class CallbackContext {
    private final UiContext uiContext;

    CallbackContext(UiContext uiContext) {
        this.uiContext = uiContext;
    }

    void success(Callback callback) {
        uiContext.invokeLater(callback::onSuccess);
    }

    void failure(Exception e) {
        uiContext.invokeLater(() -> ErrorReporter.error("sgRequestFailed", "GitHub", "The check failed.",
                Objects.toString(e.getMessage(), e.toString()), false, uiContext));
    }
}
