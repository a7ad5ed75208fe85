/*
 * A label and a single-line text box laid out in a borderless two-column grid. It offers several
 * readings of the same text. getText trims and turns blank into null, while getRawText and
 * getValue return the text as typed. The grey hint in the empty box is set either by a subclass or
 * by showStoredToken.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TextField implements Editor {
    private final Composite composite;
    private final Label label;
    private final Text text;

    public TextField(String label, Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // Zero margins let a field line up with sibling controls in the parent layout.
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        this.label = new Label(composite, SWT.NONE);
        this.label.setText(label);
        text = new Text(composite, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public void makeSecret() {
        // U+25CF, a black circle, is shown in place of each typed character.
        text.setEchoChar('\u25cf');
    }

    /**
     * Blank text counts as non-empty here. For example, "  " gives false, although getText returns
     * null for it.
     */
    public boolean isEmpty() {
        return text.getText().isEmpty();
    }

    public String getText() {
        String value = text.getText().trim();
        return value.isEmpty() ? null : value;
    }

    public String getRawText() {
        return text.getText();
    }

    public String getValue() {
        return text.getText();
    }

    public void setText(String value) {
        // Clears any "(stored)" hint, so setText(null) leaves a plain empty field, unlike
        // showStoredToken.
        text.setMessage("");
        text.setText(value != null ? value : "");
    }

    // A stored secret is never shown: the field stays empty with a hint.
    public void showStoredToken() {
        text.setText("");
        text.setMessage("(stored)");
    }

    public Text getWidget() {
        return text;
    }

    @Override
    public Control getControl() {
        // The composite is returned so that layout data applies to the label and the text box
        // together.
        return composite;
    }

    @Override
    public void addListener(Listener listener) {
        // Modify also fires when setText changes the text from code, not only when the user types.
        text.addListener(SWT.Modify, listener);
    }

    public void applyStyle(DataBinding binding) {
        binding.applyStyle(label);
        binding.applyStyle(text);
    }
}
