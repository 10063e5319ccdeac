/*
 * Holds process-wide state for universal push handling and routes provider events to
 * RuStoreUniversalPushClient. init must run first, because the notification controller and the
 * database helper both need the stored application context and throw on first use otherwise.
 * Messages are handled on a background coroutine: a stored-id check drops duplicates, then the
 * client is told of the message, analytics senders get a receive event, and a notification is
 * shown if the message carries one. The chain from database to use case is built lazily on the
 * first message.
 */
package ru.rustore.sdk.universalpush

import android.annotation.SuppressLint
import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.rustore.sdk.universalpush.analytics.AnalyticsSender
import ru.rustore.sdk.universalpush.analytics.events.DuplicatePushSkipAnalyticsEvent
import ru.rustore.sdk.universalpush.analytics.events.PushReceiveAnalyticsEvent
import ru.rustore.sdk.universalpush.analytics.events.PushShowAnalyticsEvent
import ru.rustore.sdk.universalpush.data.UniversalPushDbHelper
import ru.rustore.sdk.universalpush.data.dao.NotificationIdDao
import ru.rustore.sdk.universalpush.data.datasource.NotificationIdDataSource
import ru.rustore.sdk.universalpush.data.repository.UniversalPushRepository
import ru.rustore.sdk.universalpush.domain.mapper.UniversalRemoteMessageIdMapper
import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage
import ru.rustore.sdk.universalpush.domain.usecase.CheckIsPushReceivedFirstlyUseCase
import ru.rustore.sdk.universalpush.logger.DefaultLogger
import ru.rustore.sdk.universalpush.notification.ImageDownloaderImpl
import ru.rustore.sdk.universalpush.notification.ManifestReaderImpl
import ru.rustore.sdk.universalpush.notification.NotificationController
import ru.rustore.sdk.universalpush.notification.NotificationCreatorImpl

@SuppressLint("StaticFieldLeak")
internal object RuStoreUniversalPushManager {

    /**
     * Set only by init; the lazy members below check isInitialized before reading it, and whatever
     * Context is passed stays referenced for the process lifetime.
     */
    private lateinit var appContext: Context

    /**
     * Every processMessage launches here, so duplicate checks and notification display run off the
     * calling thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * If init has not run, the initializer throws; Kotlin lazy does not cache the exception, so a
     * later access after init still succeeds.
     */
    private val controller: NotificationController by lazy {
        if (::appContext.isInitialized) {
            NotificationController(
                context = appContext,
                notificationCreator = NotificationCreatorImpl(appContext),
                manifestReader = ManifestReaderImpl(appContext),
                imageDownloader = ImageDownloaderImpl(logger = logger.createLogger(tag = "ImageDownloader")),
                logger = logger.createLogger(tag = "NotificationController")
            )
        } else {
            error("RuStoreUniversalPushClient.init() must be called before accessing its members")
        }
    }
    /**
     * Declared after controller, yet the controller's lazy block can use it because that block
     * runs only on first access, after object construction has assigned this field.
     */
    private val logger: DefaultLogger = DefaultLogger(tag = "PushManager")
    private val dbHelper: UniversalPushDbHelper by lazy {
        if (::appContext.isInitialized) {
            UniversalPushDbHelper(context = appContext)
        } else {
            error("RuStoreUniversalPushClient.init() must be called before accessing its members")
        }
    }
    private val remoteMessageIdMapper: UniversalRemoteMessageIdMapper by lazy {
        UniversalRemoteMessageIdMapper()
    }
    /**
     * The database is opened on the first duplicate check, which happens inside the coroutine
     * rather than on the caller's thread.
     */
    private val database by lazy { dbHelper.writableDatabase }
    private val notificationIdDao: NotificationIdDao by lazy {
        NotificationIdDao(
            db = database
        )
    }
    private val notificationIdDataSource: NotificationIdDataSource by lazy {
        NotificationIdDataSource(
            notificationIdDao = notificationIdDao
        )
    }
    private val universalPushRepository: UniversalPushRepository by lazy {
        UniversalPushRepository(
            notificationIdDataSource = notificationIdDataSource,
            universalRemoteMessageIdMapper = remoteMessageIdMapper,
        )
    }
    private val checkIsPushReceivedFirstlyUseCase: CheckIsPushReceivedFirstlyUseCase by lazy {
        CheckIsPushReceivedFirstlyUseCase(universalPushRepository)
    }

    /**
     * CopyOnWriteArraySet lets setAnalyticsSender add senders while a coroutine iterates; each
     * loop sees a snapshot, and adding the same sender twice keeps one entry.
     */
    private val analyticsSenders: MutableSet<AnalyticsSender> = CopyOnWriteArraySet()

    /**
     * Only stores the context and builds nothing; a second call replaces the context, but the
     * controller and database helper keep whatever they captured on first use.
     */
    internal fun init(context: Context) {
        appContext = context
    }

    /**
     * Проверяет, является ли переданный [data] сообщением универсального пуша.
     */
    fun isUniversalPushMessage(data: Map<String, String>): Boolean =
        data.containsKey("universal-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f")

    /**
     * Передает клиенту событие об удаленных сообщениях.
     *
     * @param providerType тип провайдера.
     */
    fun processDeletedMessages(providerType: String) {
        // Passed straight through with no coroutine or duplicate check.
        RuStoreUniversalPushClient.deletedMessages(providerType)
    }

    /**
     * Обрабатывает полученное пуш сообщение.
     *
     * @param message экземпляр объекта [UniversalRemoteMessage].
     */
    fun processMessage(message: UniversalRemoteMessage) {
        logger.info(message = "process message")
        scope.launch {
            // The value under the universal key serves as the push id; it is null when the key is
            // absent, reaches the use case as is, and becomes an empty string in analytics events.
            val key = message.data["universal-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f"]
            // False means the id was already recorded, so the message is only reported as a
            // duplicate: the client gets no callback and no notification is shown.
            if (!checkIsPushReceivedFirstlyUseCase(key)) {
                analyticsSenders.forEach {
                    it.send(
                        event = DuplicatePushSkipAnalyticsEvent.create(
                            universalPushId = key.orEmpty(),
                            transport = message.transport
                        )
                    )
                }
                logger.info(message = "notification double was skipped")
                return@launch
            }
            logger.info(message = "show notification")
            // The client hears about every first-seen message, even one without a notification,
            // and before any notification is attempted.
            RuStoreUniversalPushClient.messageReceived(message)
            analyticsSenders.forEach {
                it.send(
                    event = PushReceiveAnalyticsEvent.create(
                        universalPushId = key.orEmpty(),
                        transport = message.transport
                    )
                )
            }
            message.notification?.let {
                // A show event goes out only when showNotification returns true; a null
                // notification or a false result sends none.
                if (controller.showNotification(notification = it)) {
                    analyticsSenders.forEach { sender ->
                        sender.send(event = PushShowAnalyticsEvent.create(universalPushId = key.orEmpty()))
                    }
                }
            }
        }
    }

    /**
     * Обрабатывает [errors], произошедшие при работе push-клиента.
     *
     * @param providerType тип push-провайдера.
     * @param errors       ошибки, произошедшие при работе push-клиента.
     */
    fun processPushClientError(providerType: String, errors: List<Throwable>) {
        RuStoreUniversalPushClient.pushClientError(providerType, errors)
    }

    /**
     * Передает клиенту новый [token] провайдера [providerType].
     *
     * @param providerType тип провайдера.
     * @param token        push-токен устройства.
     */
    fun processToken(providerType: String, token: String) {
        RuStoreUniversalPushClient.newToken(providerType, token)
    }

    /**
     * Добавляет отправителя аналитических событий.
     *
     * @param sender объект AnalyticsSender.
     */
    fun setAnalyticsSender(sender: AnalyticsSender) {
        // Nothing here removes a sender, so each added sender receives every later event.
        analyticsSenders.add(sender)
    }
}
