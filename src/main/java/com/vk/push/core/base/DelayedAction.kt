/*
 * Debounces an action: each runWithDelay call cancels any pending run and schedules a new one, so
 * only the last request in a burst fires.
 */
package com.vk.push.core.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class DelayedAction(private val action: () -> Unit) {

    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    private var delayedJob: Job? = null

    fun runWithDelay(delayMillis: Long) {
        // The lock makes cancel-and-replace one step, so concurrent callers cannot leave two jobs
        // scheduled.
        synchronized(this) {
            delayedJob?.cancel()
            delayedJob = scope.launch {
                delay(delayMillis)
                ensureActive()
                if (coroutineContext[Job]?.isActive != false) {
                    action()
                }
            }
        }
    }
}
