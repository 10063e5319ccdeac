/*
 * Sets up process-wide state at startup: it stores the instance for static access, installs an
 * HTTP response cache, then initializes notification channels, the updater and push, in that
 * order.
 */
package ru.lanrodex.app

import android.app.Application
import android.content.Context
import android.net.http.HttpResponseCache
import android.util.Log
import java.io.File
import ru.lanrodex.app.update.Updater

class VoicesApp : Application() {
  override fun onCreate() {
    super.onCreate()
    instance = this
    try {
      // The limit is 10 × 1024 × 1024 = 10485760 bytes; if install fails, startup continues
      // without the cache.
      HttpResponseCache.install(File(cacheDir, "http"), HTTP_CACHE_BYTES)
    } catch (t: Throwable) {
      Log.w("Voices", "кеш HTTP не включён", t)
    }
    Notifications.createChannels(this)
    Updater.init(this)
    Push.init(this)
  }

  companion object {
    private const val HTTP_CACHE_BYTES = 10L * 1024 * 1024

    private lateinit var instance: VoicesApp

    /**
     * Calling this before onCreate throws UninitializedPropertyAccessException, because instance
     * is lateinit.
     */
    fun getInstance(): VoicesApp = instance

    fun getContext(): Context = getInstance()
  }
}
