// Stand-in for the RuStore core SDK's Task (no registry serves it): an asynchronous result that a
// TaskCompleter fills once and callers await, suspending or blocking with a timeout.
package ru.rustore.sdk.core.tasks

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.suspendCancellableCoroutine

class Task<T> private constructor() {
    private val done = CountDownLatch(1)
    private val listeners = mutableListOf<(Result<T>) -> Unit>()

    @Volatile
    private var result: Result<T>? = null

    internal fun complete(value: Result<T>) {
        val waiting = synchronized(this) {
            if (result != null) return
            result = value
            listeners.toList().also { listeners.clear() }
        }
        done.countDown()
        waiting.forEach { it(value) }
    }

    private fun onComplete(listener: (Result<T>) -> Unit) {
        val ready = synchronized(this) { result ?: run { listeners += listener; null } }
        if (ready != null) listener(ready)
    }

    suspend fun await(): T = suspendCancellableCoroutine { continuation ->
        onComplete { continuation.resumeWith(it) }
    }

    /** Blocks the calling thread; TimeoutException when no result comes in time. */
    fun await(timeout: Long, unit: TimeUnit): T {
        if (!done.await(timeout, unit)) throw TimeoutException("task not completed in $timeout $unit")
        return result!!.getOrThrow()
    }

    companion object {
        fun <T> create(): Pair<Task<T>, TaskCompleter<T>> = Task<T>().let { it to TaskCompleter(it) }
    }
}

class TaskCompleter<T> internal constructor(private val task: Task<T>) {
    fun setTaskSuccessResult(value: T) = task.complete(Result.success(value))

    fun setTaskFailureResult(error: Throwable) = task.complete(Result.failure(error))
}
