/*
 * Holds one shared single-thread executor, plus a volatile started flag and a task future that any
 * thread can read.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ExecutorHolder {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ExecutorThreadFactory(1));
    public static volatile boolean started;
    public static volatile Future task;
}
