package unnamed;

import java.util.logging.Logger;

/**
 * Holds a zero constant; loading the class also creates a logger.
 */
public abstract class PdfLogging {
    public static final int DEFAULT_VALUE = 0;

    static {
        // The logger is created for its side effect only.
        Logger.getLogger(PdfLogging.class.getName());
    }
}
