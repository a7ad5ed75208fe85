/*
 * A settings panel that builds its controls, styles them, checks an editor's value and registers
 * the editors to be checked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ConfigurationPanel {
    void checkEditor(Editor editor) throws ValidationException;

    Control createControl(ControlContext cc, Composite parent);

    void applyStyle(DataBinding binding);

    void registerCheckingEditors(EditorRegistry registry);
}
