/*
 * Measures a composite's average character width in pixels, rounded, and disposes the graphics
 * context even when measuring fails.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

public final class Layouts {
    private Layouts() {
    }

    public static int averageCharWidth(Composite composite) {
        GC gc = new GC(composite);
        try {
            return (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth());
        } finally {
            gc.dispose();
        }
    }
}
