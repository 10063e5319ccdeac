/*
 * Reports non-fatal errors by reflectively invoking a supplied method on a target with the error
 * and the lowercase issue-key name, discarding any failure.
 */
package com.vk.push.core.data.repository

import androidx.work.Configuration
import java.lang.reflect.Method
import java.util.Locale

internal class ReflectiveCrashReporter(
    builder: Configuration.Builder,
    private val method: Method,
    private val target: Any?
) : CrashReporterRepository {

    override fun nonFatalReport(error: Throwable, issueKey: IssueKey) {
        runCatching {
            method.invoke(target, error, issueKey.name.lowercase(Locale.ROOT))
        }
    }
}
