/*
 * Carries the minimum width a grid column should get.
 */
package norterex;

public final class ControlContext {
    final int columnWidth;

    public ControlContext(int columnWidth) {
        this.columnWidth = columnWidth;
    }
}
