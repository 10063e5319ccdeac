/*
 * A plain mutable holder grouping a task's callbacks, storage, executor, flags and retry limit; it
 * has no logic of its own.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class TaskSettings {
    public Listener listener;
    public Storage storage;
    public boolean isEnabled;
    public boolean isDebug;
    public ExecutorService executor;
    public boolean isCancelled;
    public int maxRetries;
}
