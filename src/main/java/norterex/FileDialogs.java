/*
 * Builds file-open choosers as functions from a parent shell to the chosen path.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class FileDialogs {
    private FileDialogs() {
    }

    public static Function<Shell, Path> chooserFor(Path initial, FileDialogTitle title, String filterName) {
        return shell -> {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setText(title.text());
            dialog.setFilterNames(new String[]{filterName});
            // A single filter matching every file name, listed under the given name.
            dialog.setFilterExtensions(new String[]{"*"});
            if (initial != null) {
                // Without an initial path the dialog opens where the platform chooses.
                dialog.setFilterPath(initial.toString());
            }
            String path = dialog.open();
            // SWT returns null on cancel, which becomes a null path.
            return path != null ? Path.of(path) : null;
        };
    }
}
