// Stand-in for the VK push core SDK's crash reporter interface.
package com.vk.push.core.data.repository

/** What a non-fatal report is about. */
enum class IssueKey { UNKNOWN }

fun interface CrashReporterRepository {
    fun nonFatalReport(error: Throwable, issueKey: IssueKey)
}
