package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.program.Program;

public final class Browser {
    // The system browser; a test sets its own.
    static Consumer<String> opener = Program::launch;

    private Browser() {
    }

    public static void open(String url) {
        opener.accept(url);
    }
}
