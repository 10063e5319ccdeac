/*
 * Hosts a WebView that shows the configured server page and connects it through a Bridge to native
 * features: notifications, calls and speaker routing, downloads, file picking, shares, window
 * flags and back handling. The lifecycle callbacks track visibility in an instance flag and in a
 * static flag read from the background. On stop the WebView is paused unless a call or radio
 * playback is active, and the Updater is started and stopped alongside. handleIntent routes
 * incoming links, call answers and shares. Call actions and shares are held until the page takes
 * each once, and a static weak reference lets deliverCallAction reach the live screen from outside
 * and post onto the main thread.
 */
package ru.lanrodex.app

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.json.JSONObject
import ru.lanrodex.app.databinding.ActivityMainBinding
import ru.lanrodex.app.databinding.DialogServerBinding
import ru.lanrodex.app.update.UpdateActivity
import ru.lanrodex.app.update.Updater

/**
 * Главный экран: WebView со страницей appUrl и мост [Bridge] к нативным возможностям.
 */
class MainActivity : ComponentActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Set once in onCreate from AppConfig.appUrl. isOwnUrl, reloadOrigin and serveShared all
     * compare against it, so a new server address only takes effect after recreate().
     */
    private lateinit var origin: String
    /**
     * Cleared in onDestroy, so every later bridge?. call does nothing.
     */
    private var bridge: Bridge? = null

    /** Страница загружена и может принимать события. */
    private var pageReady = false

    /** Окно видно пользователю (между onStart и onStop). */
    var windowVisible = false
        private set

    /**
     * onStop checks this and radioPlaying: if either is true, the WebView is not paused in the
     * background.
     */
    private var callActive = false
    private var radioPlaying = false
    /**
     * Both the Updater observer and onStart can ask for the update screen, so this flag lets an
     * instance start it at most once.
     */
    private var updateShown = false
    /**
     * The unsubscribe function returned by Updater.observe in onCreate, called in onDestroy to end
     * that subscription.
     */
    private var unsubscribeUpdater: (() -> Unit)? = null

    /** Принятый извне share, отдаётся странице один раз через [takeShare]. */
    private var incomingShare: JSONObject? = null

    /**
     * Starts disabled. setBackIntercepted enables it, and while it is enabled a back press is sent
     * to the page as a "back" event instead of the default back handling.
     */
    private val back = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            bridge?.emit("back", null)
        }
    }

    private var onNotificationPermission: ((Boolean) -> Unit)? = null
    /**
     * Registered as a field initializer, because Activity Result launchers must be registered
     * before the activity is started. The callback gets Notifications.allowed(this), not the raw
     * grant result.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
            onNotificationPermission?.invoke(Notifications.allowed(this))
            // One-shot: a later result with no pending request invokes nothing.
            onNotificationPermission = null
        }

    private var onMediaResult: ((Boolean) -> Unit)? = null
    private val mediaPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            onMediaResult?.invoke(result.isNotEmpty() && result.values.all { it })
            onMediaResult = null
        }

    /**
     * The WebView's pending file-chooser callback. Only one is held at a time, and it must be
     * answered exactly once.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private val filePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            val clip = data?.clipData
            // With multiple selection the picker returns clipData, and every item's URI is passed
            // on: picking three files gives itemCount 3 and an array of three URIs. Otherwise
            // parseResult handles a single data URI or a cancellation, which yields null.
            val uris = if (result.resultCode == RESULT_OK && clip != null) {
                Array(clip.itemCount) { clip.getItemAt(it).uri }
            } else {
                WebChromeClient.FileChooserParams.parseResult(result.resultCode, data)
            }
            fileCallback?.onReceiveValue(uris)
            // Cleared after answering, so pickFiles does not answer this callback a second time.
            fileCallback = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        origin = AppConfig.appUrl(this)
        // Registers this screen for the static deliverCallAction path. The reference is weak, so
        // the companion does not keep a finished activity alive.
        live = WeakReference(this)

        val web = binding.web
        web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Lets media start without a tap, so audio the page begins from script is not blocked.
            mediaPlaybackRequiresUserGesture = false
            // Multiple-window support routes new-window requests to the chrome client instead of
            // loading them in place. Script cannot open windows on its own.
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = false
        }
        web.webViewClient = VoicesWebViewClient(this)
        web.webChromeClient = VoicesWebChromeClient(this)
        // Only the URL, content disposition and MIME type are passed on. The user agent and
        // content length are ignored.
        web.setDownloadListener { url, _, contentDisposition, mimeType, _ ->
            download(url, contentDisposition, mimeType)
        }
        // The bridge is attached after both clients are set and before the first loadUrl.
        bridge = Bridge(this, web, origin).also { it.attach() }

        binding.retry.setOnClickListener { web.reload() }
        binding.serverSettings.setOnClickListener { showServerDialog() }
        onBackPressedDispatcher.addCallback(this, back)

        // State changes may arrive off the main thread, so opening the update screen is moved onto
        // the UI thread.
        unsubscribeUpdater = Updater.observe { state ->
            if (state.required) runOnUiThread { openUpdateScreen() }
        }

        web.loadUrl(origin)
        // Runs after the origin load, so a matching ACTION_VIEW link replaces the first page.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updates getIntent() so it returns the latest intent, not the one that created the
        // activity.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        windowVisible = true
        visible = true
        // Undoes any WebView pause left by an earlier onStop.
        wakePage()
        Updater.start()
        // Checked directly as well as through the observer, so an update that was already required
        // blocks the screen as soon as it becomes visible.
        if (Updater.state().required) openUpdateScreen()
    }

    override fun onStop() {
        windowVisible = false
        visible = false
        Updater.stop()
        // Во время звонка и радио страница продолжает работать в фоне.
        if (!callActive && !radioPlaying) binding.web.onPause()
        super.onStop()
    }

    override fun onDestroy() {
        unsubscribeUpdater?.invoke()
        bridge?.detach()
        bridge = null
        // Clears the static reference only if it still points to this instance, so another
        // instance that registered itself is not unlinked.
        if (live?.get() === this) live = null
        // Destroyed after the bridge is detached.
        binding.web.destroy()
        super.onDestroy()
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        when {
            intent.action == Intent.ACTION_VIEW -> {
                val url = intent.dataString
                // Links outside the configured server are ignored here, not loaded.
                if (url != null && isOwnUrl(url)) binding.web.loadUrl(url)
            }
            intent.action == IncomingCalls.ACTION_ANSWER -> {
                // An answer without a channel id is dropped. Otherwise the incoming-call
                // notification is dismissed and an "answer" action is offered to the page.
                val channelId = intent.getStringExtra(IncomingCalls.EXTRA_CHANNEL) ?: return
                IncomingCalls.dismiss(this, channelId)
                offerCallAction(callAction("answer", channelId))
            }
            // Share.receive suspends, so it runs in lifecycleScope. A null result leaves any
            // earlier share in place and emits nothing. The "share" event has no payload, and the
            // page then pulls the data with takeShare.
            Share.isIncoming(intent) -> lifecycleScope.launch {
                incomingShare = Share.receive(this@MainActivity, intent) ?: return@launch
                bridge?.emit("share", null)
            }
        }
    }

    /** Запоминает действие со звонком до call.takeAction и сообщает о нём загруженной странице. */
    private fun offerCallAction(action: JSONObject) {
        // Stored in the static field even when the page is not loaded, so a page that loads later
        // can still fetch it.
        pendingCallAction = action
        if (pageReady) bridge?.emit("callAction", action)
    }

    private fun openUpdateScreen() {
        if (updateShown || isFinishing) return
        updateShown = true
        startActivity(Intent(this, UpdateActivity::class.java))
    }

    private fun download(url: String, contentDisposition: String?, mimeType: String?) {
        // guessFileName derives the saved name from the URL, the disposition header and the MIME
        // type.
        val name = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // The WebView's cookies for the URL go with the request, so downloads that need a login
        // also work. Any exception, such as the IllegalArgumentException DownloadManager.Request
        // throws for a non-HTTP scheme like blob: or data:, makes started false, and the URL is
        // handed to openExternal instead.
        val started = runCatching {
            val request = DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
            getSystemService(DownloadManager::class.java).enqueue(request)
        }.isSuccess
        if (started) Toast.makeText(this, R.string.download_started, Toast.LENGTH_SHORT).show()
        else openExternal(url)
    }

    fun requestNotificationPermission(callback: (Boolean) -> Unit) {
        // Before API 33 notifications need no runtime permission, so this counts as granted there.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        // When already granted, the callback runs synchronously, before this method returns.
        if (granted) return callback(Notifications.allowed(this))
        onNotificationPermission = callback
        notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Возобновляет WebView, приостановленный в фоне, чтобы страница могла ответить. */
    fun wakePage() {
        binding.web.onResume()
        binding.web.resumeTimers()
    }

    fun setCallActive(active: Boolean, video: Boolean) {
        callActive = active
        if (active) CallService.start(this, video) else CallService.stop(this)
    }

    fun setSpeaker(on: Boolean) {
        val audio = getSystemService(AudioManager::class.java) ?: return
        // From API 31 routing goes through the communication device. "on" selects the built-in
        // speaker if one is listed, while "off", or "on" with no speaker available, clears the
        // choice. Older versions toggle the speakerphone flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val speaker = audio.availableCommunicationDevices
                .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            if (on && speaker != null) audio.setCommunicationDevice(speaker) else audio.clearCommunicationDevice()
        } else {
            @Suppress("DEPRECATION")
            audio.isSpeakerphoneOn = on
        }
    }

    /** Отдаёт отложенное действие со звонком ({action, channelId}) один раз. */
    fun takeCallAction(): JSONObject? = pendingCallAction.also { pendingCallAction = null }

    /** Отдаёт принятые файлы и текст один раз. */
    fun takeShare(): JSONObject? = incomingShare.also { incomingShare = null }

    fun setSecure(secure: Boolean): Boolean {
        if (secure) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Always reports success to the caller.
        return true
    }

    fun setBackIntercepted(value: Boolean) {
        back.isEnabled = value
    }

    fun showServerDialog() {
        val dialogBinding = DialogServerBinding.inflate(layoutInflater)
        dialogBinding.url.setText(origin)
        AlertDialog.Builder(this)
            .setTitle(R.string.server_title)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.server_save) { _, _ ->
                val raw = dialogBinding.url.text.toString()
                // normalizeUrl is used only as a check: the raw text is what gets saved. Invalid
                // input shows a toast and keeps the current server.
                if (AppConfig.normalizeUrl(raw) == null) {
                    Toast.makeText(this, R.string.server_invalid, Toast.LENGTH_LONG).show()
                } else {
                    AppConfig.setAppUrl(this, raw)
                    reloadOrigin()
                }
            }
            .setNeutralButton(R.string.server_reset) { _, _ ->
                AppConfig.setAppUrl(this, null)
                reloadOrigin()
            }
            .setNegativeButton(R.string.server_cancel, null)
            .show()
    }

    /** Новый адрес сервера: экран создаётся заново с новым WebView и новым [Bridge]. */
    private fun reloadOrigin() {
        // Recreates only when the stored address now resolves to a different URL, so saving the
        // same server does nothing.
        if (AppConfig.appUrl(this) != origin) recreate()
    }

    fun setRadioPlaying(playing: Boolean) {
        radioPlaying = playing
    }

    fun openExternal(url: String): Boolean {
        // A blank URL returns false without starting anything.
        if (url.isBlank()) return false
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.no_app_for_link, Toast.LENGTH_SHORT).show()
            false
        }
    }

    fun isOwnUrl(url: String): Boolean =
        url.startsWith("http", ignoreCase = true) && AppConfig.normalizeUrl(url) == origin

    fun requestMedia(permissions: Array<String>, onGranted: () -> Unit, onDenied: () -> Unit) {
        // All already granted, and any empty array: onGranted runs synchronously and no dialog is
        // shown.
        if (permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return onGranted()
        // Replaces any earlier pending media callback, so only the latest request's handlers run.
        onMediaResult = { granted -> if (granted) onGranted() else onDenied() }
        mediaPermissions.launch(permissions)
    }

    fun pickFiles(intent: Intent, callback: ValueCallback<Array<Uri>>): Boolean {
        // A still-pending callback is answered with null first, ending the earlier chooser before
        // the new one replaces it.
        fileCallback?.onReceiveValue(null)
        fileCallback = callback
        return try {
            filePicker.launch(intent)
            true
        } catch (_: ActivityNotFoundException) {
            // If no picker activity exists, the callback is released unanswered and false is
            // returned.
            fileCallback = null
            false
        }
    }

    fun showOffline(show: Boolean) {
        binding.offline.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun onPageStarted() {
        // Cleared before the bridge injects its start-of-page script, so no call action is emitted
        // to a page that is still loading.
        pageReady = false
        bridge?.injectOnPageStart()
    }

    fun onPageFinished() {
        pageReady = true
    }

    /**
     * Answers WebView requests for shared files by passing the URL and method, together with
     * origin, to Share.serve.
     */
    fun serveShared(url: String, method: String): WebResourceResponse? = Share.serve(origin, url, method)

    companion object {
        /** Экран виден пользователю; push в это время не показываются (читается из фона). */
        @Volatile
        var visible = false
            private set

        private var live: WeakReference<MainActivity>? = null

        /** Действие со звонком, ждущее call.takeAction. */
        @Volatile
        private var pendingCallAction: JSONObject? = null

        // Lets companion methods called from any thread run activity work on the main thread.
        private val main = Handler(Looper.getMainLooper())

        private fun callAction(action: String, channelId: String): JSONObject =
            JSONObject().put("action", action).put("channelId", channelId)

        /**
         * Передаёт действие со звонком открытой странице; true, если она его приняла.
         * С [defer] действие без страницы сохраняется для takeCallAction после запуска.
         */
        fun deliverCallAction(action: String, channelId: String, defer: Boolean = false): Boolean {
            // Only a live, non-destroyed instance whose page has finished loading can take the
            // action directly.
            val activity = live?.get()?.takeIf { it.pageReady && !it.isDestroyed }
            if (activity != null) {
                // The work is posted to the main thread and true is returned at once, before
                // offerCallAction runs.
                main.post { activity.offerCallAction(callAction(action, channelId)) }
                return true
            }
            // Without a ready page, the action is kept only when defer is set; otherwise it is
            // dropped and false is returned.
            if (defer) pendingCallAction = callAction(action, channelId)
            return false
        }
    }
}
