/*
 * Keeps SWT controls enabled or disabled as one group: watch sets a new control from evaluate at
 * once, update later pushes a given value to every watched control, and each change reaches all
 * descendants of a composite.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class BooleanCondition {
    private final List<Control> controls = new ArrayList<>();

    protected abstract boolean evaluate();

    public void watch(Control control) {
        controls.add(control);
        // The control takes the condition's current value as soon as it is watched, before any
        // update arrives.
        enable(control, evaluate());
    }

    public void update(boolean value) {
        // The value is applied as given; evaluate is not called again here.
        for (Control each : controls) {
            enable(each, value);
        }
    }

    private static void enable(Control control, boolean enabled) {
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            for (Control each : ((Composite) control).getChildren()) {
                enable(each, enabled);
            }
        }
    }
}
