/*
 * Keeps at most one tracked incoming call, shows it as an insistent call-style notification, and
 * handles answer, decline, timeout and dismissal for it. show sets current, posts the notification
 * from build and arms a timeout that calls dismiss; dismiss cancels the notification, clears
 * current and the timeout. Every change to current reaches observers on the main thread through
 * notifyListeners. decline gives the action to the open app first, otherwise sends a direct
 * request with the call's token on a background thread, or defers it. Call ids in the bounded
 * ended set are ignored by show until evicted.
 */
package ru.lanrodex.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject

object IncomingCalls {
  /**
   * Cap for the ended set: adding a 51st distinct id evicts the oldest one inserted.
   */
  private const val ENDED_LIMIT = 50

  const val MODE_SCREEN = "screen"
  const val MODE_NOTIFICATION = "notification"

  const val TIMEOUT_MS = 60_000L
  /**
   * Private token object, so removeCallbacksAndMessages on it cancels only timeout posts.
   */
  private val TIMEOUT_TOKEN = Any()

  private const val TAG = "VoicesCall"
  /**
   * Notifications share one id and differ by the tag "call:<channelId>", so each channel gets its
   * own notification.
   */
  private const val NOTIFICATION_ID = 1

  private const val PREFS = "voices.calls"
  private const val KEY_MODE = "ringMode"

  const val EXTRA_CHANNEL = "ru.lanrodex.app.channelId"
  const val ACTION_ANSWER = "ru.lanrodex.app.ANSWER_CALL"
  const val ACTION_DECLINE = "ru.lanrodex.app.DECLINE_CALL"

  private val main = Handler(Looper.getMainLooper())
  private val listeners = CopyOnWriteArraySet<(IncomingCall?) -> Unit>()

  @Volatile
  var current: IncomingCall? = null
    private set

  // Ограниченный список завершённых звонков: сверх лимита выбрасывается самый старый.
  private val ended = Collections.synchronizedSet(object : LinkedHashSet<String>() {
    // Eviction runs after insertion, so size tops out at ENDED_LIMIT. Re-adding a known id returns
    // false and keeps its original place in the order. The synchronized wrapper holds its lock
    // across this whole call.
    override fun add(element: String): Boolean {
      val isNew = super.add(element)
      if (size > ENDED_LIMIT) remove(first())
      return isNew
    }
  })

  /**
   * Below Android 14 full-screen intents need no grant, so this is true. From 14 on it asks
   * NotificationManager, and a missing manager gives false.
   */
  fun fullScreenAllowed(context: Context): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
    context.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() ?: false

  /**
   * Reverses tagOf: "call:abc" gives "abc". "call:" or "call:  " give null, and so does "abc",
   * because the startsWith check rejects a missing prefix.
   */
  fun channelOf(notificationTag: String?): String? =
    notificationTag?.removePrefix("call:")?.takeIf {
      notificationTag.startsWith("call:") && it.isNotBlank()
    }

  fun tagOf(channelId: String) = "call:$channelId"

  /**
   * A missing or unrecognised stored value falls back to MODE_SCREEN.
   */
  fun mode(context: Context): String =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MODE, null)
      ?.takeIf { it == MODE_SCREEN || it == MODE_NOTIFICATION } ?: MODE_SCREEN

  /**
   * Any other string is rejected without writing; apply persists asynchronously.
   */
  fun setMode(context: Context, mode: String): Boolean {
    if (mode != MODE_SCREEN && mode != MODE_NOTIFICATION) return false
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MODE, mode).apply()
    return true
  }

  fun settings(context: Context) = JSONObject().apply {
    put("mode", mode(context))
    put("fullScreen", fullScreenAllowed(context))
    put("notifications", Notifications.allowed(context))
  }

  /**
   * Returns false only if notifications are disallowed or posting throws. An ended callId counts
   * as handled and returns true without showing anything.
   */
  fun show(context: Context, call: IncomingCall): Boolean {
    if (!Notifications.allowed(context)) return false

    val callId = call.callId
    if (callId != null && ended.contains(callId)) return true

    // Повтор того же канала только освежает состояние звонка.
    val replaced = current
    // A merge neither reposts the notification nor restarts the timeout.
    if (replaced != null && replaced.channelId == call.channelId) {
      current = replaced.merge(call)
      notifyListeners()
      return true
    }

    current = call
    val shown = runCatching {
      NotificationManagerCompat.from(context).notify(call.tag, NOTIFICATION_ID, build(context, call))
    }
    shown.onFailure { Log.w(TAG, "вызов не показан", it) }
    if (shown.isFailure) {
      // Restoring the previous value means listeners never see a call whose notification failed.
      current = replaced
      return false
    }
    // Таймаут: через минуту звонок снимается.
    main.removeCallbacksAndMessages(TIMEOUT_TOKEN)
    main.postAtTime({ dismiss(context, call.channelId) }, TIMEOUT_TOKEN,
      SystemClock.uptimeMillis() + TIMEOUT_MS)
    notifyListeners()
    return true
  }

  private fun build(context: Context, call: IncomingCall): android.app.Notification {
    val avatarBitmap = Notifications.round(call.icon)
    // The fallback name is used only for the Person; the content title keeps call.name as given.
    val name = call.name.ifBlank { context.getString(R.string.incoming_call) }
    val person = Person.Builder().setName(name).setIcon(avatarBitmap?.let { IconCompat.createWithBitmap(it) })
      .setImportant(true).build()
    // Request codes tag hash +0, +1 and +2 keep the three PendingIntents of one call distinct, so
    // FLAG_UPDATE_CURRENT does not overwrite one with another.
    val launch = PendingIntent.getActivity(context, call.tag.hashCode(),
      IncomingCallActivity.intent(context, call.channelId),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    val answer = PendingIntent.getActivity(context, call.tag.hashCode() + 1,
      answerIntent(context, call.channelId),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    val decline = PendingIntent.getBroadcast(context, call.tag.hashCode() + 2,
      Intent(context, CallActionReceiver::class.java).setAction(ACTION_DECLINE)
        .putExtra(EXTRA_CHANNEL, call.channelId),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    val channel = Notifications.ringChannel(context)
    // On the locked ring channel the full content is private, and a public version is shown on the
    // lock screen.
    val locked = channel == Notifications.CHANNEL_RING_LOCKED

    val builder = NotificationCompat.Builder(context, channel)
      .setSmallIcon(R.drawable.ic_notification)
      .setColor(context.getColor(R.color.accent))
      .setContentTitle(call.name)
      .setContentText(call.title)
      .setLargeIcon(avatarBitmap)
      .setStyle(NotificationCompat.CallStyle.forIncomingCall(person, decline, answer))
      .addPerson(person)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setVisibility(if (locked) NotificationCompat.VISIBILITY_PRIVATE else NotificationCompat.VISIBILITY_PUBLIC)
      .apply { if (locked) setPublicVersion(Notifications.publicVersion(context, channel, true)) }
      .setContentIntent(launch)
      .setFullScreenIntent(launch, true)
      .setOngoing(true)
      .setAutoCancel(false)
      .setTimeoutAfter(TIMEOUT_MS)
    // FLAG_INSISTENT: звук повторяется, пока уведомление не снято.
    return builder.build().apply { flags = flags or android.app.Notification.FLAG_INSISTENT }
  }

  // Открывает главный экран с ответом на звонок.
  fun answerIntent(context: Context, channelId: String): Intent =
    Intent(context, MainActivity::class.java).setAction(ACTION_ANSWER)
      .putExtra(EXTRA_CHANNEL, channelId)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

  // Отказ передаёт открытое приложение; иначе уходит прямой запрос с токеном звонка,
  // а без токена действие откладывается до запуска приложения.
  fun decline(context: Context, channelId: String, done: () -> Unit = {}) {
    // The call must be read before dismiss, because dismiss clears current.
    val call = current?.takeIf { it.channelId == channelId }
    dismiss(context, channelId)
    val token = call?.declineToken
    val callId = call?.callId

    // When the running app accepts the action, no request is sent and done runs immediately on the
    // caller's thread.
    if (MainActivity.deliverCallAction("decline", channelId)) return done()
    if (token == null || callId == null) {
      MainActivity.deliverCallAction("decline", channelId, true)
      return done()
    }

    // The network request cannot run on the main thread. In this branch done runs on the worker
    // thread, even when sending fails.
    Thread {
      runCatching { declineByToken(context, channelId, callId, token) }
        .onFailure { Log.w(TAG, "отказ не отправлен", it) }
      done()
    }.start()
  }

  fun dismiss(context: Context, channelId: String) {
    // The notification is cancelled by tag even when the channel is not the current call; state is
    // cleared only on a match.
    NotificationManagerCompat.from(context).cancel(tagOf(channelId), NOTIFICATION_ID)
    if (current?.channelId != channelId) return
    current = null
    main.removeCallbacksAndMessages(TIMEOUT_TOKEN)
    notifyListeners()
  }

  fun markEnded(callId: String) {
    ended.add(callId)
  }

  /**
   * A non-2xx status is only logged. Exceptions from connecting or writing reach the runCatching
   * in decline, and disconnect runs in every case.
   */
  private fun declineByToken(context: Context, channelId: String, callId: String, token: String) {
    val body = JSONObject().apply {
      put("channelId", channelId)
      put("callId", callId)
      put("token", token)
    }.toString().toByteArray()
    val connection = URL("${AppConfig.appUrl(context)}/api/push/call/decline")
      .openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.connectTimeout = 10_000
    connection.readTimeout = 10_000
    connection.doOutput = true
    connection.setRequestProperty("content-type", "application/json")
    try {
      connection.outputStream.use { it.write(body) }
      val status = connection.responseCode
      if (status !in 200..299) Log.w(TAG, "отказ: сервер ответил $status")
    } finally {
      connection.disconnect()
    }
  }

  /**
   * The returned lambda unsubscribes. Registering the same lambda instance twice keeps one entry.
   */
  fun observe(listener: (IncomingCall?) -> Unit): () -> Unit {
    listeners.add(listener)
    return { listeners.remove(listener) }
  }

  // Открывает системные настройки; false, если открыть не удалось.
  fun openSettings(context: Context, what: String): Boolean {
    // An unknown key, or "fullScreen" below Android 14, yields null and so false.
    val intent = when (what) {
      // Разрешение на полноэкранные уведомления настраивается только с Android 14.
      "fullScreen" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
          Uri.parse("package:${context.packageName}")) else null
      "sound" -> Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        .putExtra(Settings.EXTRA_CHANNEL_ID, Notifications.ringChannel(context))
      "app" -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:${context.packageName}"))
      else -> null
    } ?: return false

    // startActivity throws when no activity handles the intent; this turns that into false.
    return runCatching {
      context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure { Log.w(TAG, "настройки $what не открылись", it) }.isSuccess
  }

  private fun notifyListeners() {
    // Captures current now, so each posted callback delivers the value at the time of the change,
    // even if current changes before it runs.
    val call = current
    main.post { listeners.forEach { it(call) } }
  }
}
