/*
 * Sets the tooltip of its control. The control field must be assigned before setText is called.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

public final class Tip {
    Control control;

    public void setText(String text) {
        control.setToolTipText(text);
    }
}
