// Stand-in for the RuStore core SDK's TaskHelper: runs a block on a dispatcher and hands its
// outcome to a Task.
package ru.rustore.sdk.core.tasks

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object TaskHelper {
    private val scope = CoroutineScope(SupervisorJob())

    fun <T> wrap(dispatcher: CoroutineDispatcher = Dispatchers.Default, block: suspend () -> T): Task<T> {
        val (task, completer) = Task.create<T>()
        scope.launch(dispatcher) {
            runCatching { block() }
                .onSuccess { completer.setTaskSuccessResult(it) }
                .onFailure { completer.setTaskFailureResult(it) }
        }
        return task
    }
}
