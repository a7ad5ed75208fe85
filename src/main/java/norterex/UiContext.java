package norterex;

import org.eclipse.swt.widgets.Shell;

public final class UiContext {
    private final Shell shell;

    public UiContext(Shell shell) {
        this.shell = shell;
    }

    public Shell getShell() {
        return shell;
    }

    // Runs on the shell's UI thread, unless the shell is gone.
    void invokeLater(Runnable runnable) {
        if (!shell.isDisposed()) {
            shell.getDisplay().asyncExec(runnable);
        }
    }
}
