/*
 * Adapts coroutines for callers that use futures or jobs: a Deferred becomes a
 * CallbackToFutureAdapter future, a Job can be joined with a time limit, and a Job's cancellation
 * can be forwarded to a Deferred.
 */
package unnamed

import java.util.concurrent.CancellationException

fun <T> Deferred<T>._launch(tag: String) =
    CallbackToFutureAdapter.getFuture<T> { completer ->
        invokeOnCompletion { cause ->
            when (cause) {
                // A null cause means normal completion, so getCompleted returns the value instead
                // of throwing.
                null -> completer.set(getCompleted())
                is CancellationException -> completer.setCancelled()
                else -> completer.setException(cause)
            }
        }
        tag
    }

/**
 * On timeout the join is abandoned and false is returned, but the job keeps running.
 */
suspend fun Job.awaitTimeout(timeoutMillis: Long): Boolean =
    withTimeoutOrNull(timeoutMillis) { join() } != null

fun Job.subscribe(deferred: Deferred<*>) {
    invokeOnCompletion {
        // Failure also sets isCancelled, so both cancellation and failure cancel the deferred.
        if (isCancelled) deferred.cancel()
    }
}
