/*
 * Binds a new CallbackContext to a UiContext for callers outside this package.
 */
package norterex;

public final class CallbackContexts {
    private CallbackContexts() {
    }

    public static CallbackContext create(UiContext uiContext) {
        return new CallbackContext(uiContext);
    }
}
