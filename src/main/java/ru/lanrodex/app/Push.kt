package ru.lanrodex.app

import android.app.Application
import android.net.Uri
import android.util.Log
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.rustore.sdk.pushclient.common.logger.DefaultLogger
import ru.rustore.sdk.universalpush.RuStoreUniversalPushClient
import ru.rustore.sdk.universalpush.firebase.provides.FirebasePushProvider
import ru.rustore.sdk.universalpush.providers.PushServiceProvider
import ru.rustore.sdk.universalpush.rustore.providers.RuStorePushProvider

/**
 * Универсальный push через ru.rustore.sdk.universalpush.
 *
 * Поставщики:
 *  • FCM — если PUSH_FCM=true в BuildConfig.
 *  • RuStore push — если задан RUSTORE_PUSH_PROJECT.
 * Без поставщиков push выключен.
 */
object Push {
    private const val TAG = "VoicesPush"
    internal var firebase: PushServiceProvider? = null
    internal var rustore: PushServiceProvider? = null
    /**
     * handle and tokens throw if init has not run.
     */
    internal lateinit var app: Application
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later pushes still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val enabled: Boolean get() = firebase != null || rustore != null

    fun init(app: Application) {
        this.app = app
        // FirebasePushProvider создаётся только если BuildConfig.PUSH_FCM=true.
        firebase = if (BuildConfig.PUSH_FCM) runCatching { FirebasePushProvider(app) }
            .onFailure { Log.w(TAG, "FCM не запустился", it) }
            .getOrNull() else null
        rustore = BuildConfig.RUSTORE_PUSH_PROJECT.takeIf { it.isNotBlank() }?.let {
            runCatching { RuStorePushProvider(app, it, DefaultLogger(TAG)) }
                .onFailure { Log.w(TAG, "RuStore Push не запустился", it) }
                .getOrNull()
        }
        // With no provider, the client is not initialized and no listeners are registered.
        if (!enabled) return                     // ни провайдера — тихо
        runCatching { RuStoreUniversalPushClient.init(app, rustore, firebase, null) }
            .onFailure {
                Log.w(TAG, "push выключен: клиент не запустился", it)
                // Clearing both providers also makes enabled false, so later calls see push as
                // off.
                firebase = null; rustore = null  // чтобы tokens() не дёргал провайдеров
                return
            }
        RuStoreUniversalPushClient.setOnMessageReceiveListener { message ->
            scope.launch { runCatching { handle(message.data) }
                .onFailure { Log.w(TAG, "push не показан", it) } }
        }
        RuStoreUniversalPushClient.setOnNewTokenListener { channel, _ ->
            Log.i(TAG, "новый токен: $channel")
            // Any channel change re-reads both providers and sends the full JSON to every
            // listener.
            scope.launch { val info = tokens(); tokenListeners.forEach { it(info) } }
        }
        RuStoreUniversalPushClient.setOnPushClientErrorListener { channel, errors ->
            errors.forEach { Log.w(TAG, "ошибка поставщика $channel", it) }
        }
    }

    /**
     * Copy-on-write lets listeners be added or removed while the token coroutine iterates. A set
     * stores the same lambda once, so one cancel removes it.
     */
    private val tokenListeners = CopyOnWriteArraySet<(JSONObject) -> Unit>()

    /** Подписаться на обновление токена; вернёт функцию отмены подписки. */
    fun observeTokens(listener: (JSONObject) -> Unit): () -> Unit {
        tokenListeners.add(listener)
        return { tokenListeners.remove(listener) }
    }

    suspend fun tokens(): JSONObject = withContext(Dispatchers.IO) {
        // Оба поставщика спрашиваются параллельно.
        val fcm = async { token(firebase) }
        val rs = async { token(rustore) }
        JSONObject().apply {
            put("deviceId", AppConfig.installId(app))
            // Missing tokens become JSON null, so the keys are always present.
            put("fcm", fcm.await() ?: JSONObject.NULL)
            put("rustore", rs.await() ?: JSONObject.NULL)
        }
    }

    /** Токен поставщика с таймаутом TOKEN_TIMEOUT_SECONDS; пустой или
     *  неполученный токен — null. */
    private fun token(provider: PushServiceProvider?): String? =
        if (provider == null) null
        else runCatching {
            // getToken().await blocks this IO thread for up to TOKEN_TIMEOUT_SECONDS. Both lookups
            // run in parallel, so tokens() takes about 10 s at worst, not 20.
            provider.getToken().await(TOKEN_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }.onFailure { Log.w(TAG, "токен не получен", it) }
            .getOrNull()?.takeIf { it.isNotBlank() }

    const val ICON_TIMEOUT_MS = 2500

    private const val TOKEN_TIMEOUT_SECONDS = 10L

    /** Показывает push из `data` (поле `title`/`body`, `icon`, `tag`, `url`).
     *  `kind` = `call_end` закрывает уведомление с этим `tag`. */
    fun handle(data: Map<String, String?>, iconTimeoutMs: Int = Notifications.ICON_TIMEOUT_MS) {
        val kind = data["kind"] ?: return
        // Without a tag nothing happens, not even call_end handling.
        val tag = data["tag"]?.takeIf(String::isNotBlank) ?: return
        if (kind == "call_end") {
            data["callId"]?.takeIf(String::isNotBlank)?.let(IncomingCalls::markEnded)
            Notifications.close(app, tag)
            return
        }
        // приложение на экране — уведомление не показывается
        if (MainActivity.visible) return
        if (kind != "call" && kind != "message") return
        // одно и то же сообщение показывается один раз
        if (kind == "message") {
            data["messageId"]?.takeIf(String::isNotBlank)
                ?.let { if (!ShownMessages.markShown(it)) return }
        }
        val iconUrl = data["icon"]?.takeIf(String::isNotBlank)
        val icon = Notifications.loadIcon(iconUrl, iconTimeoutMs)
        val title = data["title"] ?: ""
        val body = data["body"] ?: ""
        val url = resolveUrl(data["url"])
        // Only calls pass the ring timeout. Messages pass null.
        val timeoutAt = if (kind == "call") IncomingCalls.TIMEOUT_MS else null
        val callId = data["callId"]?.takeIf(String::isNotBlank)
        val declineToken = data["declineToken"]?.takeIf(String::isNotBlank)
        val author = data["author"]?.takeIf(String::isNotBlank)
        val place = data["place"]?.takeIf(String::isNotBlank)
        Notifications.show(
            app, null, title, body, tag, kind == "call",
            icon, url, timeoutAt, callId,
            declineToken, author, place,
        )
    }

    /** Относительный путь из push → адрес на базе AppConfig.appUrl. Путь
     *  принимается только если начинается с `/`, но не с `//`, и не содержит
     *  `..` и `\`; иначе, как и при сбое разбора, остаётся базовый адрес. */
    private fun resolveUrl(url: String?): String {
        val path = url?.trim().orEmpty()
        var resolved = AppConfig.appUrl(app)
        // Only app-relative paths pass. "//host" would read as scheme-relative and "/a/../b" could
        // climb out. For example, "/chat/5" gives appUrl + "/chat/5", while null or blank input
        // falls back to the base address.
        val safe = path.startsWith("/") && !path.startsWith("//") &&
                !path.contains("..") && '\\' !in path
        if (safe) resolved = runCatching { Uri.parse(resolved + path).toString() }
            .getOrDefault(resolved)
        return resolved
    }
}
