/*
 * Wraps an SWT check button as an Editor whose listeners hear Selection events, both from the user
 * and from setSelected.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CheckBox implements Editor {
    private final Button button;

    public CheckBox(String text, Composite parent) {
        // Uses a fresh Tip when the caller supplies none.
        this(text, new Tip(), parent);
    }

    public CheckBox(String text, Tip tip, Composite parent) {
        button = new Button(parent, SWT.CHECK);
        button.setText(text);
        // Hands the button to the tip as its control.
        tip.control = button;
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
        // Setting the selection in code raises no SWT event, so one is sent by hand; linked
        // dependents and checking editors then react as they would to a click.
        button.notifyListeners(SWT.Selection, new Event());
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    @Override
    public void addListener(Listener listener) {
        button.addListener(SWT.Selection, listener);
    }

    @Override
    public Control getControl() {
        return button;
    }

    public void applyStyle(DataBinding binding) {
        binding.applyStyle(button);
    }
}
