/*
 * Creates wrapping labels that record their wrap width for GridBuilder, which caps the label's
 * preferred width at that value.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class Labels {
    private Labels() {
    }

    public static Label create(String text, Font font, int wrapWidth, Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setFont(font);
        // Stored as an Integer, the type GridBuilder casts it to.
        label.setData(GridBuilder.WRAP_WIDTH, wrapWidth);
        return label;
    }
}
