/*
 * Static UI helpers: invokeLater queues work on the default Display's UI thread, and Theme gives
 * the system font as the default font.
 */
package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public final class Ui {
    private Ui() {
    }

    public static Theme theme() {
        return new Theme();
    }

    public static void invokeLater(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    public static final class Theme {
        public Font defaultFont() {
            return Display.getDefault().getSystemFont();
        }
    }
}
