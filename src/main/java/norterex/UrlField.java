/*
 * A labelled text field for a URL whose hint lists the allowed schemes.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

public class UrlField extends TextField {
    public UrlField(String label, boolean sshAllowed, Composite parent) {
        super(label, parent);
        getWidget().setMessage(sshAllowed ? "https:// or ssh://" : "https://");
    }
}
