/*
 * Gives a control the theme's default font.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

public class DataBinding {
    public void applyStyle(Control control) {
        control.setFont(Ui.theme().defaultFont());
    }
}
