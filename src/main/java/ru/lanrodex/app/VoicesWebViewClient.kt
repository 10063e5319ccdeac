/*
 * Drives the activity's page state from WebView load events. A main-frame or certificate error
 * sets failed and shows the offline view, and failed keeps onPageFinished from hiding that view
 * until the next onPageStarted clears the flag. Requests may be answered by activity.serveShared,
 * links outside the app's own site open in external apps, and a lost renderer recreates the
 * activity.
 */
package ru.lanrodex.app

import android.graphics.Bitmap
import android.net.http.SslError
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class VoicesWebViewClient(private val activity: MainActivity) : WebViewClient() {
  private var failed = false

  override fun onPageFinished(view: WebView, url: String?) {
    if (failed) {
      return
    }
    activity.showOffline(false)
    activity.onPageFinished()
  }

  override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
    // Новая загрузка — новая попытка: признак ошибки сбрасывается.
    failed = false
    activity.onPageStarted()
  }

  override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
    // Errors in subresources such as images are ignored; only a main-frame error switches to
    // offline.
    if (!request.isForMainFrame) {
      return
    }
    failed = true
    activity.showOffline(true)
  }

  override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
    // Ошибку сертификата не пропускаем: загрузка отменяется.
    handler.cancel()
    failed = true
    activity.showOffline(true)
  }

  override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
    // Процесс страницы уже завершился — страницу не спасти, пересоздаём окно.
    Log.w("Voices", "процесс страницы завершился, перезапускаем окно")
    activity.recreate()
    // Returning true tells WebView that the loss is handled, so the app process is not killed
    // along with the renderer.
    return true
  }

  override fun shouldInterceptRequest(
    view: WebView,
    request: WebResourceRequest,
  ): WebResourceResponse? {
    // A null result lets WebView load the request from the network as usual.
    return activity.serveShared(request.url.toString(), request.method)
  }

  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
    val url = request.url.toString()
    // Свои адреса открываются внутри, остальные — в других приложениях.
    if (activity.isOwnUrl(url)) {
      return false
    }
    activity.openExternal(url)
    return true
  }
}
