/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes through java.util.logging. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void error(String message) {
                logger.severe(message);
            }

            @Override
            public void error(Throwable error) {
                logger.log(Level.SEVERE, error.toString(), error);
            }
        };
    }
}
