// Stand-in for the RuStore core SDK's coroutine helper.
package ru.rustore.sdk.core.util

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes only a continuation that is still waiting; a late callback after cancel is dropped. */
fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) resume(value)
}
