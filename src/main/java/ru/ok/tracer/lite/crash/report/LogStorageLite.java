/*
 * Holds a log deque, a length counter starting at 0, and the process start's elapsed realtime read
 * at construction.
 */
package ru.ok.tracer.lite.crash.report;

import android.os.Process;

import kotlin.collections.ArrayDeque;

public final class LogStorageLite {
    public final ArrayDeque logsDeque = new ArrayDeque();
    public int logsLength;
    public final long startElapsedRealtime = Process.getStartElapsedRealtime();
}
