/*
 * Ties the enabled state of dependent items to a master check box's selection.
 */
package norterex;

import org.eclipse.swt.widgets.Listener;

public final class CheckBoxLinks {
    private CheckBoxLinks() {
    }

    public static CheckBoxDependency dependent(CheckBox box) {
        // Adapts a check box into a dependency through its setEnabled method.
        return box::setEnabled;
    }

    // While the master's selection equals value, each dependent is disabled.
    public static void link(CheckBox master, boolean value, CheckBoxDependency[] dependents) {
        Listener listener = event -> {
            for (CheckBoxDependency each : dependents) {
                each.setEnabled(master.isSelected() != value);
            }
        };
        master.addListener(listener);
        // Runs once at link time, with no event, so dependents start in the right state; for
        // example, value true with the master checked disables them.
        listener.handleEvent(null);
    }
}
