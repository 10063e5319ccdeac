/*
 * Declares a logging contract: tagged debug, info and warn messages, entries taking a k05 value
 * with an optional object or throwable, error reports, named events with parameter maps, per-tag
 * enable checks and tag clearing.
 */
package unnamed;

import java.util.Map;

public interface EventLogger {

    void log(k05 error, String s, boolean debug);

    void logFormatted(k05 error, Object obj, String message, boolean debug);

    void logThrowable(k05 error, String message, Throwable throwable, boolean debug);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message, boolean debug);

    void reportError(String error);

    boolean isEnabled(String tag);

    void logEvent(String eventType, String eventName, Map parameters);

    void logEventWithThrowable(String eventType, String eventName, Throwable throwable, Map parameters);

    void clearTag(String tag);
}
