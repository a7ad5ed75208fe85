/*
 * Pairs a text field holding a file path with a Choose button that opens a chooser on the UI
 * context's shell. A chosen path is written into the text, and getPath and setPath convert between
 * that text and a Path.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class CertificateField {
    private final TextField pathField;
    private final Button button;

    private CertificateField(TextField pathField, Button button) {
        this.pathField = pathField;
        this.button = button;
    }

    public static CertificateField create(String label, Function<Shell, Path> chooser, UiContext uiContext, Composite parent) {
        CertificateField field = new CertificateField(new TextField(label, parent), new Button(parent, SWT.PUSH));
        field.button.setText("Choose...");
        // The chooser runs with the shell current at click time, not at creation.
        field.button.addListener(SWT.Selection, event -> {
            Path path = chooser.apply(uiContext.getShell());
            // A null result means the chooser was dismissed, so the current text is kept.
            if (path != null) {
                field.setPath(path);
            }
        });
        return field;
    }

    public TextField getPathField() {
        return pathField;
    }

    public Button getButton() {
        return button;
    }

    public Path getPath() {
        String text = pathField.getText();
        // A null text maps to a null path.
        return text != null ? Path.of(text) : null;
    }

    public void setPath(Path path) {
        pathField.setText(path != null ? path.toString() : null);
    }

    public void applyStyle(DataBinding binding) {
        // Styles the text field and the button with the same binding.
        pathField.applyStyle(binding);
        binding.applyStyle(button);
    }
}
