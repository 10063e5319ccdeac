// Plain stand-in for the RuStore push client SDK. The real client gets its token from the RuStore
// app over IPC; that host app is not here, so availability says so and token calls fail.
package ru.rustore.sdk.pushclient

import android.app.Application
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskHelper
import ru.rustore.sdk.pushclient.common.logger.Logger

object RuStorePushClient {
    private lateinit var logger: Logger

    @Volatile
    var isInitialized = false
        private set

    @Suppress("UNUSED_PARAMETER")
    fun init(application: Application, projectId: String, logger: Logger, extras: Map<String, Any>?) {
        this.logger = logger
        isInitialized = true
    }

    private fun hostMissing() = IllegalStateException("the RuStore app is not reachable from this stand-in")

    fun checkPushAvailability(): Task<FeatureAvailabilityResult> =
        TaskHelper.wrap { FeatureAvailabilityResult.Unavailable(hostMissing()) }

    fun getToken(): Task<String> = TaskHelper.wrap { throw hostMissing() }

    fun deleteToken(): Task<Unit> = TaskHelper.wrap { throw hostMissing() }

    fun subscribeToTopic(topic: String) {
        logger.warn("topic $topic: ${hostMissing().message}", null)
    }

    fun unsubscribeFromTopic(topic: String) {
        logger.warn("topic $topic: ${hostMissing().message}", null)
    }
}
