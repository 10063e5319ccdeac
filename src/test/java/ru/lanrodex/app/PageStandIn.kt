package ru.lanrodex.app

import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The page's side of the WebView message channel, which Robolectric has no engine for: shadows
 * that report the androidx.webkit features, keep what Bridge registers, and a reply proxy that
 * records what the host answers. Use with
 * `@Config(shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class], instrumentedPackages = ["androidx.webkit"])`.
 */
@Implements(WebViewFeature::class)
class ShadowWebViewFeature {
    companion object {
        @JvmStatic
        @Implementation
        fun isFeatureSupported(feature: String): Boolean = true
    }
}

@Implements(WebViewCompat::class)
class ShadowWebViewCompat {
    companion object {
        val listeners = HashMap<WebView, WebViewCompat.WebMessageListener>()
        val scripts = HashMap<WebView, String>()

        @JvmStatic
        @Implementation
        fun addWebMessageListener(
            webView: WebView, name: String, origins: Set<String>, listener: WebViewCompat.WebMessageListener,
        ) {
            listeners[webView] = listener
        }

        @JvmStatic
        @Implementation
        fun addDocumentStartJavaScript(webView: WebView, script: String, origins: Set<String>): ScriptHandler {
            scripts[webView] = script
            return ScriptHandler { scripts.remove(webView) }
        }
    }
}

/** Sends requests as bridge.js does and waits for the host's reply of the same id. */
class Page(private val web: WebView, private val origin: String) {
    private var nextId = 1
    private val replies = mutableListOf<JSONObject>()
    private val proxy = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) {
            replies += JSONObject(message)
        }

        override fun postMessage(arrayBuffer: ByteArray) = throw UnsupportedOperationException()

        override fun executeJavaScript(
            script: String, callback: androidx.webkit.WebViewOutcomeReceiver<String, androidx.webkit.JavaScriptExecutionException>?,
        ) = throw UnsupportedOperationException()
    }

    fun send(method: String, args: JSONObject = JSONObject(), mainFrame: Boolean = true): Int {
        val id = nextId++
        val message = JSONObject().put("id", id).put("method", method).put("args", args)
        ShadowWebViewCompat.listeners.getValue(web)
            .onPostMessage(web, WebMessageCompat(message.toString()), Uri.parse(origin), mainFrame, proxy)
        return id
    }

    fun reply(id: Int, timeoutMs: Long = 15_000): JSONObject {
        val until = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            replies.firstOrNull { it.getInt("id") == id }?.let { return it }
            check(System.currentTimeMillis() < until) { "no reply to request $id" }
            Thread.sleep(10)
        }
    }

    /** The result of an answered request; fails on ok=false. */
    fun call(method: String, args: JSONObject = JSONObject()): Any? {
        val reply = reply(send(method, args))
        check(reply.getBoolean("ok")) { "$method failed: $reply" }
        return reply.opt("result")
    }

    /** The last event Bridge.emit sent to the page, as {event, payload}. */
    fun lastEvent(): JSONObject? = shadowOf(web).lastEvaluatedJavascript
        ?.takeIf { it.startsWith(EVENT_PREFIX) }
        ?.let { JSONObject(it.removePrefix(EVENT_PREFIX).removeSuffix(")")) }

    private companion object {
        const val EVENT_PREFIX = "window.__voicesMobileEvent&&window.__voicesMobileEvent("
    }
}
