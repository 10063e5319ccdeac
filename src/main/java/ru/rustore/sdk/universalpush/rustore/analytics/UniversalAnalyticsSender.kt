/*
 * Sends push SDK analytics events through the metrics client by filling in the hooks of
 * BaseAnalyticsSender. Base parameters come from the repository, and sendImpl turns each base
 * event plus its parameters into a metrics event. The inherited sender receives the feature
 * manager, the timings store and a logger tagged with this class name.
 */
package ru.rustore.sdk.universalpush.rustore.analytics

import com.vk.push.common.Logger
import com.vk.push.common.analytics.AnalyticsTimingsStore
import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.analytics.BaseAnalyticsSender
import com.vk.push.core.feature.FeatureManager
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.rustore.sdk.core.util.resumeIfActive
import ru.rustore.sdk.metrics.MetricsClient
import ru.rustore.sdk.metrics.MetricsEvent
import ru.rustore.sdk.reactive.single.onErrorReturn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.universalpush.analytics.AnalyticsEvent
import ru.rustore.sdk.universalpush.analytics.AnalyticsSender
import ru.rustore.sdk.universalpush.rustore.data.repository.BaseUniversalAnalyticsRepository

internal class UniversalAnalyticsSender(
    private val metricsClient: MetricsClient,
    private val baseRepository: BaseUniversalAnalyticsRepository,
    timingsStore: AnalyticsTimingsStore,
    featureManager: FeatureManager,
    logger: Logger
) : BaseAnalyticsSender(
    featureManager = featureManager,
    timingsStore = timingsStore,
    logger = logger.createLogger("UniversalAnalyticsSender")
), AnalyticsSender {

    /**
     * Delegates to the repository, which builds a new map on each call.
     */
    override suspend fun getBaseParams(): Map<String, String> = baseRepository.getBaseParams()

    /**
     * Converts the universal event with toBaseEvent and passes it to the inherited send overload
     * that takes a base event.
     */
    override fun send(event: AnalyticsEvent) {
        send(event.toBaseEvent())
    }

    /**
     * Suspends until the metrics Single finishes. The event name becomes the metrics event name,
     * and params become its payload unchanged. resumeIfActive skips resuming a continuation that
     * is no longer active.
     */
    override suspend fun sendImpl(event: BaseAnalyticsEvent, params: Map<String, String>) {
        // Errors are swallowed so that a failed metrics send still resumes the caller
        suspendCancellableCoroutine<Unit> { cont ->
            metricsClient
                .send(
                    event = MetricsEvent(
                        eventName = event.eventName,
                        payload = params
                    )
                )
                .onErrorReturn { }
                .subscribe { cont.resumeIfActive(Unit) }
        }
    }
}
