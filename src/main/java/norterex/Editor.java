/*
 * An input control that reports its changes to listeners.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public interface Editor {
    Control getControl();

    void addListener(Listener listener);
}
