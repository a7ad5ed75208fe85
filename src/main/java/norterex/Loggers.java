/*
 * Wraps java.util.logging loggers in the program's own Logger type.
 */
package norterex;

public final class Loggers {
    private Loggers() {
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
