/*
 * Declares how a session is started or restored from parameters and a media-metrics LogSessionId,
 * both throwing SessionException, plus two state queries.
 */
package unnamed;

import android.media.metrics.LogSessionId;

public interface LogSessionCallbacks {
    public abstract Session startSession(SessionParams sessionParams, LogSessionId logSessionId) throws SessionException;
    public abstract Session restoreSession(SessionParams sessionParams, LogSessionId logSessionId) throws SessionException;
    public abstract boolean isActive();
    public abstract boolean isMetricsEnabled();
}
