/*
 * Small SWT factories. One makes a panel whose FillLayout stretches its child over it. The other
 * makes a link whose Selection events go to the given listener.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public final class Widgets {
    private Widgets() {
    }

    public static Composite createPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new FillLayout());
        return panel;
    }

    public static Link createLink(String text, Listener listener, Composite parent) {
        Link link = new Link(parent, SWT.NONE);
        // SWT Link text may hold <a> tags; Selection fires when such an anchor is clicked.
        link.setText(text);
        link.addListener(SWT.Selection, listener);
        return link;
    }
}
