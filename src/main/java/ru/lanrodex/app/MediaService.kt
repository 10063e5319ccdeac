/*
 * Runs a foreground media-playback service that is driven by the companion's update. A non-null
 * State is stored and either redrawn by the live instance or causes the service to start; null
 * stops the service once it is in the foreground. render turns the stored state into session
 * metadata, a playback state and a MediaStyle notification. It loads the cover on the IO
 * dispatcher, redraws when the cover arrives, and holds wake and Wi-Fi locks while playing.
 * Notification buttons, delivered to onStartCommand as intent actions, and MediaSession callbacks
 * both reach observe's listeners as the strings play, pause, next or stop.
 */
package ru.lanrodex.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

// Фоновое радио: держит медиасессию, системную карточку с обложкой и кнопками
// и защёлки сна и Wi-Fi на время воспроизведения. Состояние приходит через update.
class MediaService : Service() {
  companion object {
    private const val NOTIFICATION_ID = 3
    private const val MAX_PLAY_MS = 8L * 60 * 60 * 1000
    private const val ACTION_PLAY = "ru.lanrodex.app.MEDIA_PLAY"
    private const val ACTION_PAUSE = "ru.lanrodex.app.MEDIA_PAUSE"
    private const val ACTION_NEXT = "ru.lanrodex.app.MEDIA_NEXT"
    private const val ACTION_STOP = "ru.lanrodex.app.MEDIA_STOP"
    /**
     * Set in onCreate and cleared in onDestroy; update uses it to choose between redrawing the
     * running service and starting a new one.
     */
    private var instance: MediaService? = null
    /**
     * The last value passed to update; onStartCommand and render read it, and it lives in the
     * companion rather than in any one service object.
     */
    private var state: State? = null

    // Кнопки карточки и медиасессия приносят слушателям команду:
    // play, pause, next или stop.
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()

    /**
     * The returned lambda unregisters the listener; the copy-on-write list lets a listener remove
     * itself while emit is iterating.
     */
    fun observe(listener: (String) -> Unit): () -> Unit {
      listeners.add(listener)
      return { listeners.remove(listener) }
    }

    /**
     * Listeners are called synchronously in registration order on the caller's thread, so a
     * listener that calls update changes state before emit returns.
     */
    private fun emit(action: String) {
      for (listener in listeners) listener(action)
    }

    fun update(context: Context, value: State?) {
      // State is stored before either branch, so a service that starts later renders the newest
      // value.
      state = value
      if (value == null) {
        // A start not yet in the foreground is left to onStartCommand, which reaches
        // startForeground before it stops; a stop before that would crash the app.
        if (instance?.foreground == true) runCatching { context.stopService(Intent(context, MediaService::class.java)) }
        return
      }
      val live = instance
      // Without a live instance, the service is started and renders from state in onStartCommand;
      // a failed start is swallowed and leaves state set.
      if (live != null) live.render()
      else runCatching { context.startForegroundService(Intent(context, MediaService::class.java)) }
    }
  }

  data class State(
    val station: String,
    val title: String,
    val artist: String?,
    val album: String?,
    val cover: String?,
    val playing: Boolean,
    val canNext: Boolean,
    val duration: Long,
    val startedAt: Long
  ) {
    companion object {
      /**
       * optString gives "" for a missing key and "null" for a JSON null, so both cases are
       * rejected explicitly, along with blank text.
       */
      private fun text(data: JSONObject, name: String): String? {
        val value = data.optString(name)
        return value.takeIf { data.has(name) && !data.isNull(name) && it.isNotBlank() }
      }

      /**
       * Example: {"active":true,"station":"Jazz"} gives station and title "Jazz", null artist,
       * album and cover, playing false, and duration 0; a missing or false "active" gives null,
       * which update treats as stop.
       */
      fun from(data: JSONObject): State? {
        if (!data.optBoolean("active")) return null
        val station = text(data, "station") ?: "Voices"
        val title = text(data, "title") ?: text(data, "station") ?: "Voices"
        return State(
          station,
          title,
          text(data, "artist"),
          text(data, "album"),
          text(data, "cover")?.takeIf { it.startsWith("https://") },
          data.optBoolean("playing"),
          data.optBoolean("canNext"),
          data.optLong("duration").coerceAtLeast(0),
          data.optLong("startedAt").coerceAtLeast(0)
        )
      }
    }
  }

  /**
   * Main dispatcher, so the cover coroutine writes cover and calls render on the main thread;
   * SupervisorJob keeps one failed load from cancelling the scope.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
  private var session: MediaSession? = null
  private var wakeLock: PowerManager.WakeLock? = null
  private var wifiLock: WifiManager.WifiLock? = null
  private var cover: Bitmap? = null
  private var coverUrl: String? = null
  private var renderedState: State? = null
  private var renderedCover: Bitmap? = null
  /**
   * Snapshots of the last drawn state, cover and metadata, used by render to skip redundant work.
   */
  private var renderedMeta: List<Any?>? = null

  // Сервис уже выведен на передний план.
  private var foreground = false
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    instance = this
    // Session transport callbacks emit the same strings as the notification buttons, so listeners
    // need not know the source.
    session = MediaSession(this, "voices-radio").apply {
      setCallback(object : MediaSession.Callback() {
        override fun onPlay() = emit("play")
        override fun onPause() = emit("pause")
        override fun onSkipToNext() = emit("next")
        override fun onStop() = emit("stop")
      })
      isActive = true
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Button commands are emitted first; a listener may call update here, so state is read only
    // after the emit.
    when (intent?.action) {
      ACTION_PLAY -> emit("play")
      ACTION_PAUSE -> emit("pause")
      ACTION_NEXT -> emit("next")
      ACTION_STOP -> emit("stop")
    }
    // State may have been cleared between the start request and its delivery. A start made with
    // startForegroundService must still reach startForeground before the service stops.
    if (state == null) {
      if (!foreground) runCatching {
        // A bare notification that only satisfies the foreground requirement before stopping.
        startForeground(NOTIFICATION_ID, Notification.Builder(this, Notifications.CHANNEL_MEDIA).setSmallIcon(R.drawable.ic_notification).build())
      }
      stopSelf()
      return START_NOT_STICKY
    }
    render()
    return START_NOT_STICKY
  }

  private fun activityIntent(): PendingIntent {
    val intent = Intent(this, MainActivity::class.java).apply {
      action = Intent.ACTION_MAIN
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    // A single request code with UPDATE_CURRENT reuses one PendingIntent; CLEAR_TOP brings back an
    // existing MainActivity instead of stacking a new one.
    return PendingIntent.getActivity(
      this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
  }

  private fun button(icon: Int, title: Int, action: String): Notification.Action {
    // Each button targets this service with its action string, so a tap arrives in onStartCommand
    // and is emitted there.
    val intent = PendingIntent.getService(
      this,
      action.hashCode(),
      Intent(this, MediaService::class.java).setAction(action),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    return Notification.Action.Builder(
      Icon.createWithResource(this, icon), getString(title), intent
    ).build()
  }

  private fun notification(value: State, session: MediaSession): Notification {
    // Order is play or pause, then next if allowed, then stop; the compact-view indices below
    // depend on this order.
    val actions = buildList {
      add(
        if (value.playing) button(
          android.R.drawable.ic_media_pause, R.string.media_pause, ACTION_PAUSE
        ) else button(
          android.R.drawable.ic_media_play, R.string.media_play, ACTION_PLAY
        )
      )
      if (value.canNext) add(
        button(android.R.drawable.ic_media_next, R.string.media_next, ACTION_NEXT)
      )
      add(button(android.R.drawable.ic_menu_close_clear_cancel, R.string.media_stop, ACTION_STOP))
    }
    val builder = Notification.Builder(this, Notifications.CHANNEL_MEDIA)
      .setSmallIcon(R.drawable.ic_notification)
      .setColor(getColor(R.color.accent))
      .setContentTitle(value.title)
      .setContentText(
        listOfNotNull(value.artist, value.album).joinToString(" · ").ifBlank { value.station }
      )
      .setSubText(value.station)
      .setLargeIcon(cover)
      .setContentIntent(activityIntent())
      .setOngoing(true)
      .setShowWhen(false)
      .setVisibility(Notification.VISIBILITY_PUBLIC)
      .setCategory(Notification.CATEGORY_TRANSPORT)
    for (action in actions) builder.addAction(action)
    // В компактном виде все кнопки, кроме последней (стоп), но не больше двух.
    return builder.setStyle(
      Notification.MediaStyle()
        .setMediaSession(session.sessionToken)
        .setShowActionsInCompactView(*IntArray(minOf(actions.size - 1, 2)) { it })
    ).build()
  }

  private fun acquireLocks() {
    // The isHeld check avoids creating a second lock; non-counted locks are freed by a single
    // release. The wake lock times out after MAX_PLAY_MS (8 hours), and a later render that is
    // still playing takes a new one.
    if (wakeLock?.isHeld != true) {
      wakeLock = getSystemService(PowerManager::class.java)
        ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voices:radio")
        ?.apply {
          setReferenceCounted(false)
          acquire(MAX_PLAY_MS)
        }
    }
    if (wifiLock?.isHeld != true) {
      wifiLock = applicationContext.getSystemService(WifiManager::class.java)
        ?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "voices:radio")
        ?.apply {
          setReferenceCounted(false)
          acquire()
        }
    }
  }

  private fun releaseLocks() {
    // The fields are nulled so the next acquireLocks builds fresh locks.
    if (wakeLock?.isHeld == true) wakeLock?.release()
    wakeLock = null
    if (wifiLock?.isHeld == true) wifiLock?.release()
    wifiLock = null
  }

  private fun render() {
    val value = state ?: return
    val live = session ?: return
    // A new URL clears the old bitmap at once; the coroutine drops its result if coverUrl has
    // changed meanwhile, and otherwise calls render again, which passes the skip check because the
    // cover reference changed.
    if (value.cover != coverUrl) {
      coverUrl = value.cover
      cover = null
      value.cover?.let { url ->
        scope.launch {
          val image = withContext(Dispatchers.IO) { Notifications.loadIcon(url, maxPx = Notifications.COVER_MAX_PX) }
          if (coverUrl == url) { cover = image; render() }
        }
      }
    }

    // Ничего не изменилось — перерисовывать незачем.
    if (foreground && value == renderedState && cover === renderedCover) return
    renderedState = value
    renderedCover = cover

    // Метаданные сессии переписываются только при их изменении.
    val meta = listOf(value.title, value.artist, value.album, value.duration, cover)
    if (meta != renderedMeta) {
      renderedMeta = meta
      val data = MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_TITLE, value.title)
        .putString(MediaMetadata.METADATA_KEY_ARTIST, value.artist)
        .putString(MediaMetadata.METADATA_KEY_ALBUM, value.album)
      // METADATA_KEY_DURATION is in milliseconds, so duration is treated as seconds: 215 becomes
      // 215000.
      if (value.duration > 0) data.putLong(MediaMetadata.METADATA_KEY_DURATION, value.duration * 1000)
      cover?.let { data.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, it) }
      live.setMetadata(data.build())
    }
    val actions = if (value.canNext) {
      PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE or
        PlaybackState.ACTION_PLAY_PAUSE or PlaybackState.ACTION_SKIP_TO_NEXT or
        PlaybackState.ACTION_STOP
    } else {
      PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE or
        PlaybackState.ACTION_PLAY_PAUSE or PlaybackState.ACTION_STOP
    }
    // startedAt is compared with wall-clock milliseconds; for example, a start 90000 ms ago gives
    // position 90000, and a future startedAt clamps to 0.
    val position = if (value.startedAt > 0) {
      maxOf(0L, System.currentTimeMillis() - value.startedAt)
    } else {
      PlaybackState.PLAYBACK_POSITION_UNKNOWN
    }
    live.setPlaybackState(
      PlaybackState.Builder()
        .setActions(actions)
        // Ползунок перемотки должен тикать вперёд, пока звучит эфир.
        .setState(
          if (value.playing) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED,
          position,
          if (value.playing) 1f else 0f,
          SystemClock.elapsedRealtime()
        )
        .build()
    )
    val item = notification(value, live)

    // Если выйти на передний план не удалось, сервис останавливается.
    if (!foreground) {
      foreground = runCatching {
        // From Q onward, the media-playback service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          startForeground(
            NOTIFICATION_ID,
            item,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
          )
        } else {
          startForeground(NOTIFICATION_ID, item)
        }
      }.isSuccess
      if (!foreground) {
        stopSelf()
        return
      }
    } else {
      // Once in the foreground, later changes replace the same notification by id.
      getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, item)
    }
    // Locks follow the playing flag and are touched only after a successful foreground start.
    if (value.playing) acquireLocks() else releaseLocks()
  }

  override fun onDestroy() {
    // Cleared only while it still refers to this object.
    if (instance === this) instance = null
    // Cancelling drops pending cover loads, so render is not called after destruction.
    scope.cancel()
    session?.release()
    session = null
    releaseLocks()
    super.onDestroy()
  }
}
