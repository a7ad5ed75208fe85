/*
 * Base for steps run after a successful check; onSuccess does nothing by default.
 */
package norterex;

public abstract class Callback {
    public void onSuccess() {
    }
}
