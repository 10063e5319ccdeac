/*
 * A single-result future whose value, state, progress and exception change under the object's
 * monitor, while listener callbacks are queued afterwards on each listener's own executor, outside
 * the lock. State moves once from INIT to SUCCESSFUL (set with removeSource) or FAILURE
 * (setException). Before that, set can publish intermediate values and setProgress can raise
 * progress, and each of these notifies listeners. close releases the value through onValueRemoved,
 * notifies only if the future had not completed, and then drops every listener.
 */
package unnamed;

import android.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class AbstractResultFuture implements Future2 {
    /**
     * Latest published value; hasValue tests it against null, so set(null) reads as having no
     * value.
     */
    public Object value = null;

    public Map metadata;

    public Throwable exception = null;

    public float progress = 0f;

    public boolean closed = false;

    /**
     * Starts at INIT and changes at most once; set, setException and setProgress all refuse input
     * once it has left INIT or the future is closed.
     */
    public int state = INIT;

    public static final int INIT = 1;
    public static final int SUCCESSFUL = 2;
    public static final int FAILURE = 3;

    public final ConcurrentLinkedQueue<Pair<Future2Listener, Executor>> listeners =
            new ConcurrentLinkedQueue<>();

    @Override
    public synchronized boolean hasValue() {
        return value != null;
    }

    @Override
    public synchronized Object getValue() {
        return value;
    }

    @Override
    public boolean close() {
        Object oldValue;
        synchronized (this) {
            if (closed) {
                return false;
            }
            closed = true;
            oldValue = value;
            value = null;
        }
        if (oldValue != null) {
            onValueRemoved(oldValue);
        }
        if (!isComplete()) { // We transitioned into cancelled state
            notifyListeners();
        }
        // Listeners are cleared after the dispatch, so a closed future keeps no references to
        // them.
        synchronized (this) {
            listeners.clear();
        }
        return true;
    }

    /**
     * Stores the listener only while in INIT, and also calls it right away when there is already a
     * value, a completion or a cancellation. Example: after setException the listener is not
     * stored but gets one failure callback.
     */
    public final void addListener(final Future2Listener listener, Executor executor) {
        boolean completed = false;
        synchronized (this) {
            if (closed) { // cancelled futures do not accept listeners.
                return;
            }
            if (state == INIT) {
                listeners.add(Pair.create(listener, executor));
            }
            completed = hasValue() || isComplete() || isCancelled();
        }
        if (completed) {
            boolean failure;
            synchronized (this) {
                failure = state == FAILURE;
            }
            boolean cancelled = isCancelled();
            executor.execute(new ListenerRunnable(this, failure, listener, cancelled));
        }
    }

    public void onValueRemoved(Object value) {}

    public final synchronized boolean isClosed() {
        return closed;
    }

    public final synchronized boolean isComplete() {
        return state != INIT;
    }

    public final synchronized Throwable getException() {
        return exception;
    }

    public final void notifyListeners() {
        boolean failure;
        synchronized (this) {
            failure = state == FAILURE;
        }
        boolean cancelled = isCancelled();

        for (final Pair<Future2Listener, Executor> pair : listeners) {
            final Future2Listener listener = pair.first;
            Executor executor = pair.second;
            executor.execute(new ListenerRunnable(this, failure, listener, cancelled));
        }
    }

    /** Returns true if the future was closed before it finished. */
    public final synchronized boolean isCancelled() {
        return isClosed() && !isComplete();
    }

    /**
     * Records the throwable and metadata and moves INIT to FAILURE; it returns false and notifies
     * no one if the future is closed or already done, so only the first outcome counts.
     */
    public final boolean setException(Throwable t, Map metadata) {
        boolean shouldClose;
        synchronized (this) {
            if (closed || state != INIT) {
                return false;
            }
            state = FAILURE;
            this.exception = t;
            this.metadata = metadata;
            shouldClose = true;
        }
        if (shouldClose) {
            notifyListeners();
        }
        return shouldClose;
    }

    public final synchronized float getProgress() {
        return progress;
    }

    public final boolean setProgress(float progress) {
        boolean dispatch;
        final ConcurrentLinkedQueue<Pair<Future2Listener, Executor>> listenersViewSnapshot;

        synchronized (this) {
            // Progress may only stay level or grow: at 0.5, a call with 0.3 returns false, while
            // 0.5 or 0.7 is stored and sent to every listener.
            if (closed || state != INIT || progress < this.progress) {
                return false;
            }
            dispatch = true;
            this.progress = progress;
            listenersViewSnapshot = this.listeners;
        }

        if (dispatch) {
            for (Pair<Future2Listener, Executor> pair : listenersViewSnapshot) {
                Future2Listener listener = pair.first;
                Executor executor = pair.second;
                executor.execute(new ProgressRunnable(this, false, listener, 1));
            }
        }

        return dispatch;
    }

    /**
     * With removeSource the future completes as SUCCESSFUL with progress 1; without it the value
     * is intermediate, the state stays INIT and a later set can replace it. Listeners are notified
     * in both cases; a rejected call returns false.
     */
    public final boolean set(final Object v, boolean removeSource, Map metadata) {
        this.metadata = metadata;

        boolean shouldClose = false;
        // the replaced value, or the rejected new one, is released outside the lock
        Object valueToRelease = null;
        try {
            synchronized (this) {
                if (closed || state != INIT) {
                    // A rejected value goes to onValueRemoved, as a replaced one does.
                    valueToRelease = v;
                } else {
                    shouldClose = true;
                    if (removeSource) {
                        state = SUCCESSFUL;
                        progress = 1f;
                    }
                    Object oldValue = value;
                    // Setting the same object again releases nothing, so a value still held is
                    // never passed to onValueRemoved.
                    if (oldValue != v) {
                        value = v;
                        valueToRelease = oldValue;
                    }
                }
            }
        } finally {
            if (valueToRelease != null) {
                onValueRemoved(valueToRelease);
            }
        }
        if (shouldClose) {
            notifyListeners();
        }
        return shouldClose;
    }
}
