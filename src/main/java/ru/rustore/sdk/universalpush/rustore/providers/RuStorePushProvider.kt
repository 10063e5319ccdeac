/*
 * Adapts the RuStore push client to the universal push provider contract. `init` must run first:
 * it rejects a blank project id, starts a background registration of an analytics sender with the
 * universal push manager, and then initializes the shared client. Every other member first checks
 * the client's initialized flag, throws `StartupException` if it is unset, and otherwise delegates
 * to the client. The analytics objects form a chain of lazy values (headers, HTTP client, feature
 * manager, sender), so none of them is built until that background registration first reads the
 * sender.
 */
package ru.rustore.sdk.universalpush.rustore.providers

import android.app.Application
import android.content.Context

import androidx.startup.StartupException

import com.vk.push.core.analytics.AnalyticsTimingsStoreImpl
import com.vk.push.core.data.repository.CrashReporterRepository
import com.vk.push.core.data.source.DeviceInfoDataSource
import com.vk.push.core.deviceid.DeviceIdRepositoryProvider
import com.vk.push.core.feature.FeatureManagerImpl
import com.vk.push.core.network.http.BaseHttpHeadersHolder
import com.vk.push.core.network.http.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskHelper
import ru.rustore.sdk.metrics.MetricsClient
import ru.rustore.sdk.pushclient.RuStorePushClient
import ru.rustore.sdk.pushclient.common.logger.Logger
import ru.rustore.sdk.universalpush.RuStoreUniversalPushManager
import ru.rustore.sdk.universalpush.providers.PushServiceProvider
import ru.rustore.sdk.universalpush.rustore.analytics.UniversalAnalyticsSender
import ru.rustore.sdk.universalpush.rustore.data.datasource.SdkInfoDataSource
import ru.rustore.sdk.universalpush.rustore.data.repository.BaseUniversalAnalyticsRepository

/**
 * `extras` is handed unchanged to the client's `init`, and `null` is allowed.
 */
@Suppress("RestrictedApi")
class RuStorePushProvider(
    private val application: Application,
    private val projectId: String,
    private val logger: Logger,
    private val extras: Map<String, Any>? = null
) : PushServiceProvider {

    /**
     * Used only by `init`, so the lazy analytics chain is built on a `Default` dispatcher thread
     * rather than on the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val sdkInfoDataSource by lazy { SdkInfoDataSource() }
    private val deviceInfoDataSource by lazy { DeviceInfoDataSource(application) }
    /**
     * A single lazy instance is shared by the analytics repository and the feature manager, so
     * both see the same device id source.
     */
    private val deviceIdRepository by lazy { DeviceIdRepositoryProvider.initIfRequired(application, logger) }
    private val universalAnalyticsRepository by lazy {
        BaseUniversalAnalyticsRepository(sdkInfoDataSource, deviceInfoDataSource, deviceIdRepository)
    }
    private val timingsStore by lazy { AnalyticsTimingsStoreImpl() }

    private val httpHeaders by lazy {
        BaseHttpHeadersHolder(
            userAgent = "universal_sdk/7.4.1",
            applicationId = application.packageName,
            contentType = "application/json; charset=utf-8"
        )
    }
    private val httpClient by lazy {
        HttpClient(
            httpHeaders = httpHeaders,
            context = application,
            logger = logger,
        )
    }
    /**
     * A no-op reporter, so any crash reports the feature manager makes are dropped.
     */
    private val crashReporterRepository: CrashReporterRepository = CrashReporterRepository { _, _ ->
        // ignore crash reporter
    }

    private val featureManager by lazy {
        FeatureManagerImpl(
            context = application,
            httpClient = httpClient,
            crashReporterRepository = crashReporterRepository,
            deviceIdRepository = deviceIdRepository,
            logger = logger
        )
    }

    private val analyticsSender by lazy {
        UniversalAnalyticsSender(
            metricsClient = MetricsClient.getInstance(application),
            baseRepository = universalAnalyticsRepository,
            timingsStore = timingsStore,
            featureManager = featureManager,
            logger = logger,
        )
    }

    /**
     * Resolves `true` only when the client reports exactly `Available`; every other availability
     * result gives `false`. The await runs on the `IO` dispatcher.
     */
    override fun checkAvailability(context: Context): Task<Boolean> {
        if (!RuStorePushClient.isInitialized) throw StartupException("RuStorePushProvider.init() must be called before accessing its members.")

        return TaskHelper.wrap(Dispatchers.IO) {
            return@wrap RuStorePushClient.checkPushAvailability().await() == FeatureAvailabilityResult.Available
        }
    }

    /**
     * Delegates without passing the token, so it acts on whatever token the client holds.
     */
    override fun deleteToken(token: String): Task<Unit> {
        if (!RuStorePushClient.isInitialized) throw StartupException("RuStorePushProvider.init() must be called before accessing its members.")

        return RuStorePushClient.deleteToken()
    }

    override fun getToken(): Task<String> {
        if (!RuStorePushClient.isInitialized) throw StartupException("RuStorePushProvider.init() must be called before accessing its members.")

        return RuStorePushClient.getToken()
    }

    @Synchronized
    override fun init() {
        if (!RuStorePushClient.isInitialized) {
            // A value such as `""` or `"   "` throws before any coroutine is launched or the
            // client is touched.
            if (!projectId.isBlank()) {
                // Launched before the client's `init`, but the coroutine may run after `init` has
                // returned, so the sender can be registered later than the client is ready.
                scope.launch {
                    RuStoreUniversalPushManager.setAnalyticsSender(analyticsSender)
                }

                RuStorePushClient.init(application, projectId, logger, extras)
            } else {
                throw IllegalStateException("projectId can't be empty")
            }
        } else {
            // A repeat call changes nothing: a different `projectId` or `extras` on a second
            // provider is ignored, and only a warning is logged.
            logger.warn("RuStorePushProvider already initialized", null)
        }
    }

    /**
     * Nothing is returned, so the caller cannot observe whether the subscription succeeded.
     */
    override fun subscribeToTopic(topic: String) {
        if (!RuStorePushClient.isInitialized) throw StartupException("RuStorePushProvider.init() must be called before accessing its members.")

        RuStorePushClient.subscribeToTopic(topic)
    }

    override fun unsubscribeFromTopic(topic: String) {
        if (!RuStorePushClient.isInitialized) throw StartupException("RuStorePushProvider.init() must be called before accessing its members.")

        RuStorePushClient.unsubscribeFromTopic(topic)
    }
}
