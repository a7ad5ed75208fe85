/*
 * Connects editors to a message line that shows the current validation error.
 */
package norterex;

import org.eclipse.swt.widgets.Label;

public final class EditorRegistry {
    private final Label messageLine;

    public EditorRegistry(Label messageLine) {
        this.messageLine = messageLine;
    }

    public void registerCheckingEditor(Editor editor, ConfigurationPanel panel) {
        // On each event the panel rechecks the editor; a pass clears the line, and a
        // ValidationException puts its message there.
        editor.addListener(event -> {
            try {
                panel.checkEditor(editor);
                messageLine.setText("");
            } catch (ValidationException e) {
                messageLine.setText(e.getMessage());
            }
        });
    }
}
