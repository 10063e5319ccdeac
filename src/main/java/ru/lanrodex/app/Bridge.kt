/*
 * Connects the web page in the WebView to native client features over a JSON message channel.
 * `attach` registers a listener under `voicesHost` for the single allowed origin, injects
 * bridge.js, and subscribes to Updater, Push and MediaService. `handle` decodes each `{id, method,
 * args}` request, calls the activity or a helper object, and posts back an `{id, ok, result}`
 * envelope. Outgoing events go through `emit` as a JavaScript call into the page. The three
 * unsubscribe fields are filled by `attach` and cleared by `detach`, so `attach` must run first.
 */
package ru.lanrodex.app

import android.net.Uri
import android.os.Build
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.lanrodex.app.update.Updater

/**
 * Мост между вебной частью Voices и нативными возможностями клиента.
 *
 * Нативный интерфейс принимает сообщения только от страниц с адреса origin
 * и только из главного фрейма; остальные WebView отбрасывает.
 */
class Bridge(
    private val activity: MainActivity,
    private val webView: WebView,
    private val origin: String
) {
    /** Поддерживается ли механизм вообще (на совсем древних WebView — нет). */
    val available: Boolean = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)

    fun attach() {
        // When the feature is missing nothing is registered, and `emit` and `injectOnPageStart`
        // also return early.
        if (!available) return
        // The same one-element set limits both the message listener and the start script, so
        // frames from any other origin get neither `voicesHost` nor bridge.js.
        val allowed = setOf(origin)

        // Прикладной канал: запросы -> ответы, подписчики событий.
        WebViewCompat.addWebMessageListener(
            webView, HOST_OBJECT, allowed
        ) { _: WebView, message: WebMessageCompat, _: Uri, isMainFrame: Boolean, reply: JavaScriptReplyProxy ->
            // Запросы принимаются только из главного фрейма.
            if (!isMainFrame) return@addWebMessageListener
            // Messages from subframes are dropped before this call, so they get no reply at all.
            handle(message.data, reply)
        }

        // bridge.js подключается к документу до выполнения скриптов страницы.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            WebViewCompat.addDocumentStartJavaScript(webView, script(), allowed)
        }

        // Observer callbacks are hopped onto the UI thread because WebView methods such as
        // `evaluateJavascript` must run there.
        unsubscribeUpdater = Updater.observe { state ->
            activity.runOnUiThread { emit("updater", state.toJson()) }
        }
        unsubscribePush = Push.observeTokens { tokens ->
            activity.runOnUiThread { emit("pushTokens", tokens) }
        }
        unsubscribeMedia = MediaService.observe { action ->
            // Страницу будят до отправки действия.
            activity.runOnUiThread {
                activity.wakePage()
                emit("mediaAction", action)
            }
        }
    }

    /**
     * Each handle is invoked and then nulled, so a repeated `detach`, or one before `attach`, does
     * nothing.
     */
    fun detach() {
        unsubscribeUpdater?.invoke()
        unsubscribeUpdater = null
        unsubscribePush?.invoke()
        unsubscribePush = null
        unsubscribeMedia?.invoke()
        unsubscribeMedia = null
    }

    /**
     * These hold the unsubscribe functions returned by the observe calls in `attach`; they are
     * null before `attach` and after `detach`.
     */
    private var unsubscribeUpdater: (() -> Unit)? = null
    private var unsubscribePush: (() -> Unit)? = null
    private var unsubscribeMedia: (() -> Unit)? = null

    /** Исходящее событие в страницу (например, прогресс обновления). */
    fun emit(event: String, payload: Any?) {
        if (!available) return
        val message = JSONObject().apply {
            put("event", event)
            // A null payload becomes JSON null, so the page always receives a `payload` key.
            put("payload", payload ?: JSONObject.NULL)
        }
        // События отправляются только странице с адреса origin.
        if (webView.url?.let(activity::isOwnUrl) != true) return
        // The JSON text is spliced in as an object literal. The `&&` guard makes the call a no-op
        // when bridge.js has not defined the handler yet.
        webView.evaluateJavascript(
            "window.__voicesMobileEvent&&window.__voicesMobileEvent(${message})",
            null
        )
    }

    /** Запасной путь для WebView, где bridge.js нельзя подключить к документу заранее. */
    fun injectOnPageStart() {
        // This runs only on WebViews that support messaging but lack document-start injection;
        // otherwise `attach` already injected the script.
        if (!available || WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return
        webView.evaluateJavascript(script(), null)
    }

    private fun handle(raw: String?, reply: JavaScriptReplyProxy) {
        if (raw == null) return
        // Null or unparsable input is dropped with no reply, so the page never receives an answer
        // for that request.
        val request = try { JSONObject(raw) } catch (_: Throwable) { return }
        // A missing id becomes 0, and missing args become an empty object, so every `opt*` call
        // below falls back to its default.
        val id = request.optInt("id", 0)
        val method = request.optString("method")
        val args = request.optJSONObject("args") ?: JSONObject()

        // Every branch except the cases already dropped above sends one reply. Some reply later
        // from a callback or coroutine, and an unknown method replies with ok=false and a message.
        when (method) {
            "info" -> {
                reply(reply, id, true, info())
            }

            "notify.request" -> {
                activity.requestNotificationPermission { granted ->
                    reply(reply, id, true, granted)
                }
            }

            "notify.allowed" -> {
                reply(reply, id, true, Notifications.allowed(activity))
            }

            "notify.show" -> {
                // Значок загружается в фоне перед показом уведомления.
                val tag = args.optString("tag").ifBlank { "message" }
                val iconUrl = args.optString("icon").takeIf { it.isNotBlank() }
                val title = args.optString("title")
                val body = args.optString("body")
                val noticeId = args.optString("id")
                // Only the kind "call" marks the notification as incoming; any other or missing
                // kind is treated as a plain message.
                val incoming = args.optString("kind") == "call"
                // Пустые имя и место заменяются на null; для личных сообщений
                // место не передаётся.
                val sender = args.optString("author").takeIf { it.isNotBlank() }
                val chat = args.optString("place").takeIf { it.isNotBlank() }
                    ?.takeIf { it != DIRECT_PLACE }
                val dedupeId = args.optString("messageId").takeIf { it.isNotBlank() }
                // A `markShown` result of false means this messageId has already been handled, so
                // the page gets false and nothing is shown. Example: two requests with messageId
                // "42" show one notification and answer false to the second. Requests without a
                // messageId skip this check.
                if (dedupeId != null && !ShownMessages.markShown(dedupeId)) {
                    reply(reply, id, true, false)
                    return
                }
                // The icon fetch runs on IO, while `show` and the reply run back on
                // lifecycleScope's main dispatcher. If the activity's lifecycle ends first, the
                // coroutine is cancelled and no reply is sent.
                activity.lifecycleScope.launch {
                    val icon = withContext(Dispatchers.IO) { Notifications.loadIcon(iconUrl) }
                    val shown = Notifications.show(
                        activity, noticeId, title, body, tag, incoming, icon,
                        senderName = sender, conversationTitle = chat
                    )
                    reply(reply, id, true, shown)
                }
            }

            "notify.close" -> {
                Notifications.close(activity, args.optString("tag"))
                reply(reply, id, true, true)
            }

            "notify.lockscreen" -> {
                reply(reply, id, true, Notifications.lockscreenSettings(activity))
            }

            "notify.setLockscreen" -> {
                Notifications.setHideOnLockscreen(activity, args.optBoolean("hideText"))
                // The reply carries the settings as re-read after the change, not the value that
                // was requested.
                reply(reply, id, true, Notifications.lockscreenSettings(activity))
            }

            "call.ringSettings" -> {
                reply(reply, id, true, IncomingCalls.settings(activity))
            }

            "call.openRingSettings" -> {
                reply(reply, id, true, IncomingCalls.openSettings(
                    activity, args.optString("what")
                ))
            }

            "call.setRingMode" -> {
                IncomingCalls.setMode(activity, args.optString("mode"))
                // As with the lockscreen setter, the answer is the re-read ring settings.
                reply(reply, id, true, IncomingCalls.settings(activity))
            }

            "call.setActive" -> {
                activity.setCallActive(
                    active = args.optBoolean("active"),
                    video = args.optBoolean("video")
                )
                reply(reply, id, true, true)
            }

            "call.setSpeaker" -> {
                activity.setSpeaker(args.optBoolean("on"))
                reply(reply, id, true, true)
            }

            "call.takeAction" -> {
                reply(reply, id, true, activity.takeCallAction())
            }

            "share.out" -> {
                activity.lifecycleScope.launch {
                    // Blank text is passed as null. Both the file list and the text come from the
                    // page as-is.
                    val text = args.optString("text").takeIf { it.isNotBlank() }
                    val staged = Share.shareOut(activity, args.optJSONArray("files"), text)
                    reply(reply, id, true, staged)
                }
            }

            "push.tokens" -> {
                activity.lifecycleScope.launch {
                    // The tokens are fetched inside a coroutine, so this reply arrives after later
                    // synchronous replies.
                    reply(reply, id, true, Push.tokens())
                }
            }

            "share.takeIncoming" -> {
                reply(reply, id, true, activity.takeShare())
            }

            "setSecure" -> {
                reply(reply, id, true, activity.setSecure(args.optBoolean("secure")))
            }

            "back.setIntercept" -> {
                activity.setBackIntercepted(args.optBoolean("value"))
                reply(reply, id, true, true)
            }

            "openServerSettings" -> {
                activity.showServerDialog()
                reply(reply, id, true, true)
            }

            "visible" -> {
                reply(reply, id, true, activity.windowVisible)
            }

            "media.set" -> {
                val state = MediaService.State.from(args)
                MediaService.update(activity, state)
                // `State.from` can yield null, in which case the radio flag is set to false.
                activity.setRadioPlaying(state?.playing == true)
                reply(reply, id, true, true)
            }

            "openExternal" -> {
                reply(reply, id, true, activity.openExternal(args.optString("url")))
            }

            "updater.check" -> {
                Updater.checkNow()
                // The reply holds the state as read right after `checkNow`; later changes reach
                // the page through the "updater" event subscribed in `attach`.
                reply(reply, id, true, Updater.state().toJson())
            }

            "updater.state" -> {
                reply(reply, id, true, Updater.state().toJson())
            }

            "updater.setChannel" -> {
                Updater.setChannel(args.optString("channel"))
                reply(reply, id, true, true)
            }

            "updater.install" -> {
                // Без разрешения на установку открываются нужные настройки.
                val ok = if (Updater.installAllowed()) Updater.install()
                else Updater.openInstallSettings().let { false }
                reply(reply, id, true, ok)
            }

            else -> reply(reply, id, false, "неизвестный метод: $method")
        }
    }

    /**
     * Unlike the info baked into the script, this adds `appUrl` and a fixed `dev=false`.
     */
    private fun info(): JSONObject = JSONObject().apply {
        put("version", BuildConfig.VERSION_NAME)
        put("versionCode", BuildConfig.VERSION_CODE)
        put("platform", "android")
        put("sdk", Build.VERSION.SDK_INT)
        put("appUrl", origin)
        put("dev", false)
    }

    /**
     * Echoing the request id lets the page match the reply to its pending call; a null result is
     * sent as JSON null.
     */
    private fun reply(proxy: JavaScriptReplyProxy, id: Int, ok: Boolean, result: Any?) {
        val message = JSONObject().apply {
            put("id", id)
            put("ok", ok)
            put("result", result ?: JSONObject.NULL)
        }
        proxy.postMessage(message.toString())
    }

    private fun script(): String {
        val info = JSONObject().apply {
            put("version", BuildConfig.VERSION_NAME)
            put("versionCode", BuildConfig.VERSION_CODE)
            put("platform", "android")
            put("sdk", Build.VERSION.SDK_INT)
        }
        // The asset is read again on every call, both in `attach` and in the page-start fallback.
        val body = activity.assets.open("bridge.js").bufferedReader().use { it.readText() }
        // Описание клиента подставляется перед содержимым bridge.js.
        return "(function(){window.__voicesMobileInfo=$info;$body})();"
    }

    /**
     * `HOST_OBJECT` must match the name bridge.js uses to reach the host, and `DIRECT_PLACE` must
     * match the exact place string the page sends for direct messages.
     */
    private companion object {
        /** Имя, под которым объект виден в странице. */
        const val HOST_OBJECT = "voicesHost"

        /** Место личных сообщений; в уведомлениях оно не указывается. */
        const val DIRECT_PLACE = "Личные сообщения"
    }
}
