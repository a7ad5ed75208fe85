/*
 * Builds the Login push button. Each click runs the given LoginAction on the SWT UI thread.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public final class LoginButtons {
    private LoginButtons() {
    }

    public static Button create(LoginAction action, Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText("Login");
        button.addListener(SWT.Selection, event -> action.run());
        return button;
    }
}
