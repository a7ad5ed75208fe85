/*
 * Forwards error messages with their throwable to a java.util.logging logger at SEVERE level.
 */
package norterex;

import java.util.logging.Level;

public final class Logger {
    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public void error(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }
}
