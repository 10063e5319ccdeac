// Plain stand-ins for the VK push core SDK's analytics sender and timings store.
package com.vk.push.core.analytics

import com.vk.push.common.Logger
import com.vk.push.common.analytics.AnalyticsTimingsStore
import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.feature.FeatureManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AnalyticsTimingsStoreImpl : AnalyticsTimingsStore

/** Sends each event in the background with the base parameters merged under its own. */
abstract class BaseAnalyticsSender(
    @Suppress("unused") private val featureManager: FeatureManager,
    @Suppress("unused") private val timingsStore: AnalyticsTimingsStore,
    private val logger: Logger,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    protected abstract suspend fun getBaseParams(): Map<String, String>

    protected abstract suspend fun sendImpl(event: BaseAnalyticsEvent, params: Map<String, String>)

    fun send(event: BaseAnalyticsEvent) {
        scope.launch {
            runCatching { sendImpl(event, getBaseParams() + event.getParams()) }
                .onFailure { logger.warn("event ${event.eventName} not sent", it) }
        }
    }
}
