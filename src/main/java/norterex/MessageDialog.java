/*
 * Builds and shows the message box later on the UI thread, so setOptions and addListener calls
 * made right after the constructor still apply. Each of its buttons disposes the box and then
 * passes its answer to every listener in the order they were added. Closing the box by its title
 * bar notifies no listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A message box whose OK button says okLabel; a warning also has Cancel. It opens once the code
 * that built it has run, and tells its listeners whether OK was chosen.
 */
public final class MessageDialog {
    private final List<Consumer<Boolean>> listeners = new ArrayList<>();
    /**
     * This value is read only when the box is built, so a setOptions call made after construction
     * but before that moment still decides the default button.
     */
    private DialogChoice choice = DialogChoice.DEFAULT;

    public MessageDialog(MessageType type, String id, String title, String message, String details, String okLabel,
                         DialogOptions options, boolean modal, UiContext uiContext) {
        // asyncExec also lets the box be created from a thread other than the UI thread.
        uiContext.invokeLater(() -> {
            Shell shell = new Shell(uiContext.getShell(), SWT.DIALOG_TRIM | (modal ? SWT.APPLICATION_MODAL : 0));
            shell.setText(title);
            // Three columns: the icon, then the message spanning two columns. Below them, OK spans
            // all three columns for ERROR, or two for WARNING so that Cancel takes the third.
            shell.setLayout(new GridLayout(3, false));
            // ERROR gets the system error icon; WARNING gets the warning icon.
            new Label(shell, SWT.NONE).setImage(shell.getDisplay().getSystemImage(type == MessageType.ERROR ? SWT.ICON_ERROR : SWT.ICON_WARNING));
            Label label = new Label(shell, SWT.WRAP);
            // Details follow the message after a blank line.
            label.setText(details != null ? message + "\n\n" + details : message);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            // Wraps the text at about 60 average character widths.
            data.widthHint = 60 * Layouts.averageCharWidth(shell);
            label.setLayoutData(data);
            Button ok = button(shell, okLabel, true);
            ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, type == MessageType.ERROR ? 3 : 2, 1));
            if (type == MessageType.WARNING) {
                button(shell, "Cancel", false);
            }
            // Pressing Enter chooses OK only while the choice is DEFAULT.
            if (choice == DialogChoice.DEFAULT) {
                shell.setDefaultButton(ok);
            }
            shell.pack();
            shell.open();
        });
    }

    public void setOptions(DialogFlags flags, DialogChoice choice) {
        this.choice = choice;
    }

    public void addListener(Consumer<Boolean> listener) {
        listeners.add(listener);
    }

    /**
     * OK passes true and Cancel passes false. The box is disposed before the listeners run.
     */
    private Button button(Shell shell, String label, boolean answer) {
        Button button = new Button(shell, SWT.PUSH);
        button.setText(label);
        button.addListener(SWT.Selection, event -> {
            shell.dispose();
            for (Consumer<Boolean> each : listeners) {
                each.accept(answer);
            }
        });
        return button;
    }
}
