/*
 * Answers WebView requests that need the host app: new windows, camera and microphone,
 * geolocation, file picking and the video poster, handing the work to MainActivity. A pop-up
 * opened by a user gesture gets a hidden probe WebView. The probe's first real address goes to
 * activity.openExternal, and the shared main-thread Handler then destroys the probe, or destroys
 * it after 10 seconds if no address arrives. Media access is given only to the activity's own
 * origin and only for audio or video capture, after the matching runtime permissions are
 * requested.
 */
package ru.lanrodex.app

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class VoicesWebChromeClient(private val activity: MainActivity) : WebChromeClient() {
  override fun getDefaultVideoPoster(): Bitmap = blankPoster

  override fun onConsoleMessage(message: ConsoleMessage): Boolean {
    // Returning true marks every console message as handled, so none is passed to the default
    // logging.
    return true
  }

  override fun onCreateWindow(
    view: WebView,
    isDialog: Boolean,
    isUserGesture: Boolean,
    resultMsg: Message,
  ): Boolean {
    // Новое окно — только по жесту пользователя. Его адрес ловит пробный
    // WebView и отдаёт во внешнее приложение.
    if (!isUserGesture) {
      return false
    }
    // The transport carries the WebView for the new window; without it the window is refused.
    val transport = resultMsg.obj as? WebView.WebViewTransport ?: return false
    val probe = WebView(view.context)
    var disposed = false
    // Runs at most once because of disposed. It cancels the pending timeout and posts destroy() to
    // a later main-loop turn, so the probe is not destroyed while its own client callback is still
    // running.
    val dispose = object : Runnable {
      override fun run() {
        if (disposed) return
        disposed = true
        probeTimeout.removeCallbacks(this)
        probeTimeout.post { probe.destroy() }
      }
    }
    probe.webViewClient = object : WebViewClient() {
      override fun onPageFinished(probeView: WebView, url: String?) {
        if (url != null && !url.startsWith("about:")) {
          // The disposed check stops a second external open once the timeout or an earlier
          // callback has disposed the probe.
          if (!disposed) {
            activity.openExternal(url)
          }
          dispose.run()
        }
      }

      override fun shouldOverrideUrlLoading(
        probeView: WebView,
        request: WebResourceRequest,
      ): Boolean {
        if (!disposed) {
          activity.openExternal(request.url.toString())
        }
        dispose.run()
        return true
      }
    }
    // Окно, которое так и не назвало адрес, пусть не живёт вечно.
    probeTimeout.postDelayed(dispose, PROBE_TIMEOUT_MS)
    transport.webView = probe
    resultMsg.sendToTarget()
    return true
  }

  override fun onGeolocationPermissionsShowPrompt(
    origin: String?,
    callback: GeolocationPermissions.Callback?,
  ) {
    // Geolocation is always refused, and retain = false keeps this answer from being remembered
    // for the origin.
    callback?.invoke(origin, false, false)
  }

  override fun onPermissionRequest(request: PermissionRequest) {
    val origin = request.origin.toString().trimEnd('/')
    if (!activity.isOwnUrl(origin)) {
      // Камера и микрофон — только для своего сайта.
      request.deny()
      return
    }
    val granted = request.resources.filter {
      it == PermissionRequest.RESOURCE_AUDIO_CAPTURE ||
        it == PermissionRequest.RESOURCE_VIDEO_CAPTURE
    }
    if (granted.isEmpty()) {
      request.deny()
      return
    }
    // Each kept resource maps to a runtime permission; for example, audio plus video gives
    // RECORD_AUDIO and CAMERA.
    val manifest = buildList {
      if (PermissionRequest.RESOURCE_AUDIO_CAPTURE in granted) add(Manifest.permission.RECORD_AUDIO)
      if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in granted) add(Manifest.permission.CAMERA)
    }
    activity.requestMedia(
      manifest.toTypedArray(),
      {
        // Exceptions from grant or deny are swallowed, so a late answer cannot crash the callback.
        try {
          request.grant(granted.toTypedArray())
        } catch (_: Throwable) {
        }
      },
      {
        try {
          request.deny()
        } catch (_: Throwable) {
        }
      },
    )
  }

  override fun onShowFileChooser(
    view: WebView,
    callback: ValueCallback<Array<Uri>>,
    params: FileChooserParams,
  ): Boolean {
    // createIntent может бросить — тогда выбора файла нет.
    val intent = try {
      params.createIntent()
    } catch (_: Throwable) {
      null
    } ?: return false
    if (params.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }
    // The chosen files reach callback through activity.pickFiles, and its result tells WebView
    // whether a chooser is shown.
    return activity.pickFiles(intent, callback)
  }

  private companion object {
    const val PROBE_TIMEOUT_MS = 10_000L

    /** Прозрачный постер 1×1 для видео. */
    val blankPoster: Bitmap by lazy {
      Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * A single handler on the main looper, shared by all instances, so timeouts and destroys run
     * on the UI thread.
     */
    val probeTimeout = Handler(Looper.getMainLooper())
  }
}
