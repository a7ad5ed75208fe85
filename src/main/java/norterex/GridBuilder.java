/*
 * Lays out a composite's children by their Cell data on a grid that is computed anew for each size
 * request and each layout. The add methods set each child's Cell, and a row cursor helps callers
 * pick rows. Margins, row gap, growing columns and minimum widths shape the grid. Both computeSize
 * and layout call grid, which sizes the columns, spreads spare or missing width, then sizes the
 * rows for the final widths.
 */
package norterex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

/**
 * Places a composite's controls at the top left of grid cells, with a cursor on the current row. A
 * field takes three columns: its label, a gap and its text; the text's column takes the width the
 * others leave.
 */
public final class GridBuilder extends Layout {
    // Control data: where a wrapping label wraps at the latest.
    static final String WRAP_WIDTH = "wrapWidth";
    /**
     * Gap between columns, and between rows once setupRows is called.
     */
    private static final int GAP = 6;

    private final Composite composite;
    /**
     * Columns that take spare or missing width; filled by addField.
     */
    private final Set<Integer> growing = new HashSet<>();
    /**
     * Minimum widths by column, from setContext.
     */
    private final Map<Integer, Integer> minWidths = new HashMap<>();
    /**
     * Added before the first cell and again after the last one.
     */
    private int margin;
    private int rowGap = 2;
    private boolean expandColumns;
    private boolean expandRows;
    private int row;

    private GridBuilder(Composite composite) {
        this.composite = composite;
        composite.setLayout(this);
    }

    public static GridBuilder forComposite(Composite composite) {
        return new GridBuilder(composite);
    }

    public int currentRow() {
        return row;
    }

    public int nextRow() {
        // Moves the cursor first, then returns the new row.
        return ++row;
    }

    public int previousRow() {
        // Reads the row above without moving the cursor.
        return row - 1;
    }

    public void addSpacer() {
        // The empty label fills the next row, and the second move leaves the cursor on the row
        // after it.
        addControl(new Label(composite, SWT.NONE), nextRow(), 0);
        nextRow();
    }

    public void addControl(Control control, int row, int col) {
        addControl(control, row, col, 1, 1);
    }

    public void addControl(Control control, int row, int col, int rowSpan, int colSpan) {
        // Cells fill their width but keep their natural height.
        control.setLayoutData(new Cell(row, col, rowSpan, colSpan, true, false));
    }

    public void addControl(Editor editor, int row, int col, int rowSpan, int colSpan) {
        addControl(editor.getControl(), row, col, rowSpan, colSpan);
    }

    public void addControl(Control control, int row, int col, boolean left, boolean top, boolean packWidth, boolean fillHeight) {
        // packWidth keeps the natural width and fillHeight stretches to the row height; the cell
        // spans one row and one column.
        control.setLayoutData(new Cell(row, col, 1, 1, !packWidth, fillHeight));
    }

    public void addField(TextField field, int row, int col) {
        // The third column, which holds the text, becomes a growing column.
        growing.add(col + 2);
        addControl(field, row, col, 1, 3);
    }

    public void addText(String text, int row, int col, int rowSpan, int colSpan) {
        Label label = new Label(composite, SWT.NONE);
        label.setText(text);
        addControl(label, row, col, rowSpan, colSpan);
    }

    public void expandColumns() {
        expandColumns = true;
    }

    public void expandRows() {
        expandRows = true;
    }

    public void setMargins() {
        margin = 8;
    }

    public void setupRows() {
        rowGap = GAP;
    }

    public void setContext(int col, ControlContext context) {
        minWidths.put(col, context.columnWidth);
    }

    private record Cell(int row, int col, int rowSpan, int colSpan, boolean fillX, boolean fillY) {
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        int[][] grid = grid(wHint, hHint);
        // Each column adds its width plus a gap, and the margin is added once more for the far
        // side.
        return new Point(offset(grid[0], grid[0].length, GAP) + margin, offset(grid[1], grid[1].length, rowGap) + margin);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle area = composite.getClientArea();
        int[][] grid = grid(area.width, area.height);
        for (Control each : composite.getChildren()) {
            if (each.getLayoutData() instanceof Cell c) {
                int x = offset(grid[0], c.col, GAP);
                int y = offset(grid[1], c.row, rowGap);
                // A span's width runs to the start of the column after it, minus the trailing gap.
                int width = offset(grid[0], c.col + c.colSpan, GAP) - GAP - x;
                int height = offset(grid[1], c.row + c.rowSpan, rowGap) - rowGap - y;
                // Non-filling cells get their natural size, capped by the cell.
                int w = c.fillX ? width : Math.min(width, each.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
                // Height is asked for at the chosen width so wrapping text gets room for its
                // lines.
                int h = c.fillY ? height : Math.min(height, each.computeSize(w, SWT.DEFAULT).y);
                each.setBounds(area.x + x, area.y + y, w, h);
            }
        }
    }

    // Column widths and row heights: the growing columns (else the last) take what the width
    // leaves over or lacks, the last row what the height leaves over.
    private int[][] grid(int width, int height) {
        int[] widths = new int[0];
        int[] heights = new int[0];
        for (Control each : composite.getChildren()) {
            if (each.getLayoutData() instanceof Cell c) {
                // A label made through Labels carries a wrap limit that caps its preferred width
                // here.
                Object wrap = each.getData(WRAP_WIDTH);
                int x = each.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                widths = grow(widths, c.col, c.colSpan, wrap != null ? Math.min(x, (Integer) wrap) : x, GAP);
                // A size of zero only makes the heights array long enough; heights are set once
                // the widths are final.
                heights = grow(heights, c.row, c.rowSpan, 0, rowGap);
            }
        }
        for (Map.Entry<Integer, Integer> each : minWidths.entrySet()) {
            widths = grow(widths, each.getKey(), 1, each.getValue(), GAP);
        }
        // Negative when the natural widths exceed the space.
        int extra = width - offset(widths, widths.length, GAP) - margin;
        int[] cols = widths;
        Set<Integer> taking = new HashSet<>(growing);
        // Growing columns beyond the grid are ignored; with none left, the last column takes the
        // change.
        taking.removeIf(col -> col >= cols.length);
        if (taking.isEmpty() && cols.length > 0) {
            taking.add(cols.length - 1);
        }
        for (int col : taking) {
            // Spare width is spread only when expandColumns is set, but a shortage always shrinks;
            // a DEFAULT width changes nothing.
            if (width != SWT.DEFAULT && (extra < 0 || expandColumns)) {
                // Integer division drops the remainder and no column goes below zero; for example,
                // 92 spare pixels give 46 each over two columns and 30 each over three.
                cols[col] = Math.max(0, cols[col] + extra / taking.size());
            }
        }
        for (Control each : composite.getChildren()) {
            if (each.getLayoutData() instanceof Cell c) {
                int w = offset(widths, c.col + c.colSpan, GAP) - GAP - offset(widths, c.col, GAP);
                // Filling cells are measured at their column width, so a wrapped label's height
                // matches the width it will get.
                heights = grow(heights, c.row, c.rowSpan, each.computeSize(c.fillX ? w : SWT.DEFAULT, SWT.DEFAULT).y, rowGap);
            }
        }
        extra = height - offset(heights, heights.length, rowGap) - margin;
        if (height != SWT.DEFAULT && heights.length > 0 && expandRows && extra > 0) {
            // Only the last row takes the spare height, and only when expandRows is set.
            heights[heights.length - 1] += extra;
        }
        return new int[][]{widths, heights};
    }

    // Widens the last of the spanned cells until they hold size; the array grows as needed.
    private int[] grow(int[] sizes, int start, int span, int size, int gap) {
        // Example with margin 0 and gap 6: grow of an empty array at start 0, span 3, size 100
        // makes [0, 0, 0], measures 12 for the two inner gaps and adds 88 to the last cell, giving
        // [0, 0, 88].
        int[] grown = Arrays.copyOf(sizes, Math.max(sizes.length, start + span));
        // The span already holds its cells plus the gaps between them.
        int have = offset(grown, start + span, gap) - gap - offset(grown, start, gap);
        grown[start + span - 1] += Math.max(0, size - have);
        return grown;
    }

    private int offset(int[] sizes, int index, int gap) {
        int offset = margin;
        for (int i = 0; i < index; i++) {
            // Start of the cell at index: the margin plus every earlier size and its gap.
            offset += sizes[i] + gap;
        }
        return offset;
    }
}
