/*
 * Builds and posts the app's notifications and produces the bitmaps they show. createChannels
 * registers every channel; show then picks a channel from the call flag and the stored
 * hide-on-lockscreen preference, builds a NotificationCompat notification and posts it under the
 * caller's tag with one fixed id. A tag therefore names a single notification slot, which close
 * cancels and previousMessages reads back. Messages with a sender carry earlier messages from the
 * active notification under the same tag, so the conversation keeps growing. loadIcon fetches
 * https images from non-internal hosts and downsamples them, and round or letterAvatar turn a
 * bitmap or a name into a circular avatar.
 */
package ru.lanrodex.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONObject

// Каналы, показ и иконки уведомлений.
object Notifications {
    /**
     * Preferences file holding the hide-on-lockscreen toggle; hideOnLockscreen and
     * setHideOnLockscreen both use it with MODE_PRIVATE.
     */
    private const val PREFS = "voices.notifications"
    private const val KEY_HIDE_ON_LOCKSCREEN = "hideOnLockscreen"
    /**
     * Extra key under which show puts the caller's notificationId into the launch intent, and only
     * when that id is non-null.
     */
    const val EXTRA_NOTIFICATION_ID = "ru.lanrodex.app.notificationId"

    /**
     * Each LOCKED id is a twin of its plain channel with VISIBILITY_PRIVATE set. Re-creating a
     * channel with an existing id does not change its sound or lockscreen visibility, so the
     * toggle takes effect by choosing another channel id, as show and ringChannel(context) do.
     */
    const val CHANNEL_MESSAGES = "messages"
    const val CHANNEL_CALLS = "calls"
    const val CHANNEL_MESSAGES_LOCKED = "messages_locked"
    const val CHANNEL_CALLS_LOCKED = "calls_locked"
    const val CHANNEL_RING = "ring"
    const val CHANNEL_RING_LOCKED = "ring_locked"
    const val CHANNEL_UPDATE = "update"
    // Канал foreground-сервиса текущего звонка.
    const val CHANNEL_CALL_SERVICE = "call"
    // Медиа (трек, обложка) в шторке.
    const val CHANNEL_MEDIA = "media"

    /**
     * Every notification here is posted with this id, so notifications differ only by tag, and a
     * second show with the same tag replaces the first.
     */
    private const val NOTIFICATION_ID = 1

    // Сколько предыдущих сообщений переносится из уже показанного уведомления с тем же тегом.
    private const val KEPT_MESSAGES = 5

    const val COVER_MAX_PX = 320
    /**
     * Used separately as the connect timeout and the read timeout, in milliseconds, so one fetch
     * hop can take up to about twice this.
     */
    const val ICON_TIMEOUT_MS = 5000
    // Предел длинной стороны загружаемой иконки.
    const val ICON_MAX_PX = 256
    // Redirects followed by hand, as many as HttpURLConnection follows by itself.
    const val MAX_REDIRECTS = 20

    /**
     * Side length of the square bitmaps from letterAvatar and round.
     */
    private const val AVATAR_PX = 128

    // Палитра аватаров под заглушку-букву. Цвет выбирается по хэшу имени.
    private val LETTER_COLORS = intArrayOf(
        0xFF5865F2.toInt(),
        0xFF3BA55D.toInt(),
        0xFFFAA61A.toInt(),
        0xFFED4245.toInt(),
        0xFFEB459E.toInt(),
        0xFF00A8FC.toInt(),
        0xFF9B59B6.toInt(),
        0xFF1ABC9C.toInt()
    )

    // Текущее положение тумблера «не показывать содержимое».
    fun hideOnLockscreen(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_HIDE_ON_LOCKSCREEN, false)

    /**
     * apply writes to disk in the background, but hideOnLockscreen sees the new value at once.
     * Only later show calls are affected; notifications already posted keep their channel.
     */
    fun setHideOnLockscreen(context: Context, value: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_HIDE_ON_LOCKSCREEN, value)
            .apply()
    }

    /**
     * Returns {"hideText": true|false} mirroring the stored toggle.
     */
    fun lockscreenSettings(context: Context): JSONObject =
        JSONObject().put("hideText", hideOnLockscreen(context))

    /**
     * This is the app-wide switch only; a channel the user turned off still counts as allowed
     * here.
     */
    fun allowed(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    // Закрывает уведомление по тегу, вместе с экраном входящего звонка, если он есть.
    fun close(context: Context, tag: String) {
        // The incoming-call screen is dismissed only when IncomingCalls maps the tag to a channel;
        // the tray notification is cancelled in every case.
        IncomingCalls.channelOf(tag)?.let { IncomingCalls.dismiss(context, it) }
        NotificationManagerCompat.from(context).cancel(tag, NOTIFICATION_ID)
    }

    // Создаёт каналы уведомлений.
    fun createChannels(context: Context) {
        // Without a NotificationManager no channel is created and the method returns quietly.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return

        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_MESSAGES,
                context.getString(R.string.channel_messages),
                NotificationManager.IMPORTANCE_HIGH
            )
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_CALLS,
                context.getString(R.string.channel_calls),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // Call channels share the same settings as the message channels apart from these
                // vibration and Do Not Disturb settings.
                setBypassDnd(false)
                enableVibration(true)
            }
        )
        // Варианты для «не показывать содержимое»: содержимое скрыто на экране блокировки.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_MESSAGES_LOCKED,
                context.getString(R.string.channel_messages_locked),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // VISIBILITY_PRIVATE shows the notification on the lock screen but hides its
                // content, or shows the public version when one is set, as show does for hidden
                // text.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_CALLS_LOCKED,
                context.getString(R.string.channel_calls_locked),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setBypassDnd(false)
                enableVibration(true)
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
        )
        // Каналы рингтона входящего звонка, обычный и скрытый на экране блокировки.
        manager.createNotificationChannel(ringChannel(context, CHANNEL_RING, R.string.channel_ring, Notification.VISIBILITY_PUBLIC))
        // Both ring variants differ only in id, name and lockscreen visibility; sound and
        // vibration come from the private ringChannel below.
        manager.createNotificationChannel(ringChannel(context, CHANNEL_RING_LOCKED, R.string.channel_ring_locked, Notification.VISIBILITY_PRIVATE))
        // Канал обновления приложения, низкой важности.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_UPDATE,
                context.getString(R.string.channel_update),
                NotificationManager.IMPORTANCE_LOW
            )
        )
        // Канал foreground-сервиса текущего звонка, низкой важности.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_CALL_SERVICE,
                context.getString(R.string.call_channel),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                // Без значка на иконке приложения.
                setShowBadge(false)
            }
        )
        // Канал медиа в шторке: без звука и без значка на иконке.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_MEDIA,
                context.getString(R.string.media_channel),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                // Same badge setting as the call-service channel, but this channel stays fully
                // visible on the lock screen.
                setShowBadge(false)
                // Виден и на экране блокировки.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
        )
    }

    // Канал рингтона входящего звонка с заданной видимостью на экране блокировки.
    private fun ringChannel(
        context: Context,
        id: String,
        name: Int,
        visibility: Int
    ): NotificationChannel = NotificationChannel(
        id,
        context.getString(name),
        NotificationManager.IMPORTANCE_HIGH
    ).apply {
        // Звук рингтона задаётся каналом.
        setSound(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        // The pattern is off, on, off in milliseconds: start at once, vibrate 1 s, pause 1 s.
        enableVibration(true)
        vibrationPattern = longArrayOf(0, 1000, 1000)
        setLockscreenVisibility(visibility)
    }

    // Канал рингтона входящего звонка по текущему варианту приватности.
    fun ringChannel(context: Context): String =
        if (hideOnLockscreen(context)) CHANNEL_RING_LOCKED else CHANNEL_RING

    // Заглушка из первой буквы имени, когда аватара нет: круг цвета из палитры и белая буква.
    fun letterAvatar(name: String): Bitmap {
        // AVATAR_PX is 128, so the circle has radius 64 and the letter is about 57.6 px tall.
        val size = AVATAR_PX
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // floorMod keeps the index in 0..7 even for a negative hashCode; with Math.abs or % a
            // negative hash would give a negative index. The same name always gets the same color.
            color = LETTER_COLORS[Math.floorMod(name.hashCode(), LETTER_COLORS.size)]
        }
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, bg)

        val trimmed = name.trim()
        // codePointAt takes the whole first character, so a surrogate-pair emoji is not split in
        // half; a blank name becomes "?".
        val initial = if (trimmed.isEmpty()) "?" else String(Character.toChars(trimmed.codePointAt(0))).uppercase()

        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.45f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        // Центрируем букву по вертикали через метрики шрифта.
        val baseline = radius - (text.ascent() + text.descent()) / 2f
        canvas.drawText(initial, radius, baseline, text)
        return bitmap
    }

    // Локальные и частные адреса, с которых иконки не загружаются.
    fun isInternal(host: String): Boolean =
        host == "localhost" ||
            host.endsWith(".local") ||
            host.startsWith("10.") ||
            host.startsWith("192.168.") ||
            host.startsWith("127.") ||
            Regex("^172\\.(1[6-9]|2\\d|3[01])\\.").containsMatchIn(host)

    // Уменьшает картинку так, чтобы длинная сторона была не больше maxPx.
    private fun decodeScaled(bytes: ByteArray, maxPx: Int): Bitmap? {
        // The first pass only reads the image size into bounds, without allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        // Bytes that are not a decodable image leave the size at zero or -1, and the method
        // returns null.
        if (width <= 0 || height <= 0) return null
        // Прореживание степенью двойки, пока картинка остаётся не меньше maxPx.
        var sample = 1
        // Example: 2000×1000 with maxPx 256 gives 1000≥256 → sample 2, 500≥256 → sample 4, 250<256
        // → stop, so the decode is about 500×250 and never falls below maxPx.
        while (maxOf(width, height) / (sample * 2) >= maxPx) {
            sample *= 2
        }
        val decoded = BitmapFactory.decodeByteArray(
            bytes,
            0,
            bytes.size,
            BitmapFactory.Options().apply { inSampleSize = sample }
        ) ?: return null
        val longest = maxOf(decoded.width, decoded.height)
        if (longest <= maxPx) return decoded
        // Continuing the example: scale = 256/500 = 0.512, giving 256×128. coerceAtLeast keeps a
        // very thin side at 1 px instead of 0.
        val scale = maxPx.toFloat() / longest
        val scaled = Bitmap.createScaledBitmap(
            decoded,
            (decoded.width * scale).toInt().coerceAtLeast(1),
            (decoded.height * scale).toInt().coerceAtLeast(1),
            true
        )
        // createScaledBitmap can return the same object when the size does not change; recycling
        // it then would free the result itself.
        if (scaled !== decoded) decoded.recycle()
        return scaled
    }

    // Загружает иконку по https с внешнего хоста. Любая ошибка даёт null.
    fun loadIcon(url: String?, timeoutMs: Int = ICON_TIMEOUT_MS, maxPx: Int = ICON_MAX_PX, redirects: Int = 0): Bitmap? {
        if (url == null) return null
        // A URL must parse, use https and name a host outside isInternal's ranges; failing any
        // check returns null before any connection is opened.
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
        if (uri.scheme != "https") return null
        val host = uri.host?.lowercase(Locale.ROOT) ?: return null
        if (isInternal(host)) return null
        // runCatching is inline, so the return null statements inside leave loadIcon directly, and
        // finally still disconnects first; thrown errors become null.
        return runCatching {
            val connection = URL(uri.toString()).openConnection() as HttpURLConnection
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            // Turning off automatic following makes each Location go through the recursive call,
            // and so through the scheme and host checks again.
            connection.instanceFollowRedirects = false
            try {
                // A redirect is followed by a new call, so its address passes the checks above too.
                if (connection.responseCode in 300..399 && redirects < MAX_REDIRECTS) {
                    val location = connection.getHeaderField("Location") ?: return null
                    // The Location is resolved against the current URL, so relative redirects
                    // work. When the redirect count hits MAX_REDIRECTS, a 3xx falls through to the
                    // status check below and gives null.
                    return loadIcon(URL(connection.url, location).toString(), timeoutMs, maxPx, redirects + 1)
                }
                if (connection.responseCode !in 200..299) return null
                // Тело читаем не больше 1 МБ.
                val bytes = connection.inputStream.use { readAtMost(it, 1024 * 1024) }
                // A body cut off at 1 MiB usually fails to decode and gives null.
                decodeScaled(bytes, maxPx)
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    // Вырезает по центру картинки круг размером AVATAR_PX.
    fun round(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        val size = minOf(bitmap.width, bitmap.height)
        // An image with a zero side has no square to crop.
        if (size <= 0) return null
        // The shorter side is scaled to AVATAR_PX and the longer side is centered. Example:
        // 200×100 gives size 100, scale 1.28, x shift −50·1.28 = −64, so the middle 100×100 fills
        // the 128 px circle.
        val scale = AVATAR_PX.toFloat() / size
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(
                Matrix().apply {
                    setScale(scale, scale)
                    postTranslate(
                        -((bitmap.width - size) / 2f) * scale,
                        -((bitmap.height - size) / 2f) * scale
                    )
                }
            )
        }
        // A new bitmap is always returned, and the input is not recycled.
        val out = Bitmap.createBitmap(AVATAR_PX, AVATAR_PX, Bitmap.Config.ARGB_8888)
        Canvas(out).drawCircle(
            AVATAR_PX / 2f,
            AVATAR_PX / 2f,
            AVATAR_PX / 2f,
            Paint(Paint.ANTI_ALIAS_FLAG).also { it.shader = shader }
        )
        return out
    }

    // Показывает уведомление. Возвращает false, если уведомления запрещены или показ не удался.
    fun show(
        context: Context,
        notificationId: String?,
        title: String,
        body: String,
        tag: String,
        isCall: Boolean,
        bitmap: Bitmap?,
        url: String? = null,
        timeoutMs: Long? = null,
        callId: String? = null,
        declineToken: String? = null,
        senderName: String? = null,
        conversationTitle: String? = null,
    ): Boolean {
        // When notifications are turned off for the app, nothing is posted, not even the call
        // screen.
        if (!allowed(context)) return false

        // Звонок с известным каналом в режиме "screen" показывается собственным экраном.
        val callChannel = if (isCall) IncomingCalls.channelOf(tag) else null
        if (callChannel != null && IncomingCalls.mode(context) == IncomingCalls.MODE_SCREEN) {
            // This returns whatever IncomingCalls.show returns and posts no tray notification.
            // Other calls fall through to a normal notification on a call channel.
            return IncomingCalls.show(context, IncomingCall(callChannel, callId, title, body, declineToken, bitmap))
        }

        val launch = Intent(context, MainActivity::class.java).apply {
            if (url != null) {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
            } else {
                action = Intent.ACTION_MAIN
            }
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Идентификатор уведомления для обработки тапа.
            if (notificationId != null) {
                putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            }
        }
        // The request code comes from the tag, so a later show for the same tag reuses this
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest ones.
        val pending = PendingIntent.getActivity(
            context,
            tag.hashCode(),
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val hideText = hideOnLockscreen(context)
        val channel = if (isCall) {
            if (hideText) CHANNEL_CALLS_LOCKED else CHANNEL_CALLS
        } else {
            if (hideText) CHANNEL_MESSAGES_LOCKED else CHANNEL_MESSAGES
        }

        // Имя отправителя берётся только для обычного сообщения, не для звонка.
        val sender = senderName?.trim()?.takeIf { it.isNotBlank() && !isCall }
        val chatTitle = conversationTitle?.trim()?.takeIf { it.isNotBlank() }

        val builder = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.accent))
            .setContentTitle(if (sender != null) chatTitle ?: sender else title)
            .setContentText(body)

        if (sender != null) {
            // Сообщение в стиле разговора; без аватара рисуется заглушка с буквой.
            val avatar = round(bitmap) ?: letterAvatar(sender)
            builder.setStyle(messagingStyle(context, tag, sender, avatar, chatTitle, body))
            // In a group chat the avatar appears only on the sender Person in the style; without a
            // chat title it is also the large icon.
            if (chatTitle == null) builder.setLargeIcon(avatar)
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
            // bitmap is used unrounded here and may be null, which leaves out the large icon.
            builder.setLargeIcon(bitmap)
        }
        builder
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setOnlyAlertOnce(false)
            .setCategory(if (isCall) NotificationCompat.CATEGORY_CALL else NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(if (isCall) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)

        // Со скрытым содержимым на экране блокировки показывается публичная копия.
        if (hideText) {
            // This public version hides the sender and text; the notification itself stays
            // VISIBILITY_PRIVATE either way.
            builder.setPublicVersion(publicVersion(context, channel, isCall))
        }

        if (isCall) {
            // A call notification cannot be swiped away; it goes through close or through
            // setTimeoutAfter when timeoutMs is given.
            builder.setOngoing(true)
        }

        if (timeoutMs != null) {
            builder.setTimeoutAfter(timeoutMs)
        }

        return runCatching {
            // notify can throw, for example when the runtime notification permission is missing;
            // that becomes false rather than a crash.
            NotificationManagerCompat.from(context).notify(tag, NOTIFICATION_ID, builder.build())
        }.isSuccess
    }

    // Публичная версия для экрана блокировки: только что пришло сообщение или звонок.
    fun publicVersion(context: Context, channel: String, isCall: Boolean): Notification =
        NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.accent))
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(if (isCall) R.string.locked_call else R.string.locked_message))
            .setCategory(if (isCall) NotificationCompat.CATEGORY_CALL else NotificationCompat.CATEGORY_MESSAGE)
            .build()

    // Стиль разговора: последние сообщения из уже показанного уведомления плюс новое.
    private fun messagingStyle(
        context: Context,
        tag: String,
        sender: String,
        avatar: Bitmap,
        chatTitle: String?,
        body: String,
    ): NotificationCompat.MessagingStyle {
        // "me" is the device user that MessagingStyle requires; no message here is sent by it.
        val me = Person.Builder().setName(context.getString(R.string.notification_me)).build()
        val style = NotificationCompat.MessagingStyle(me)
        style.setConversationTitle(chatTitle)
        // A group conversation shows each sender's name on the message; a one-to-one one does not
        // need the title.
        style.setGroupConversation(chatTitle != null)

        // Example: if the active notification holds 8 messages, the last 5 are kept and the new
        // one makes 6. Older messages keep their original sender Person and time.
        previousMessages(context, tag).takeLast(KEPT_MESSAGES).forEach { style.addMessage(it) }

        val senderPerson = Person.Builder()
            .setName(sender)
            .setIcon(IconCompat.createWithBitmap(avatar))
            .setKey(sender)
            .build()
        // Пустое тело показываем общим текстом.
        val shown = body.ifBlank { context.getString(R.string.locked_message) }
        // The key is the sender's name, so two different senders with the same name count as one
        // person.
        style.addMessage(shown, System.currentTimeMillis(), senderPerson)
        return style
    }

    // Сообщения активного уведомления с этим тегом; пустой список, если его нет или стиль другой.
    private fun previousMessages(context: Context, tag: String): List<NotificationCompat.MessagingStyle.Message> {
        // Without a manager the new message simply starts a fresh conversation.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return emptyList()
        val active = runCatching { manager.activeNotifications }.getOrNull() ?: return emptyList()
        val existing = active.firstOrNull { it.tag == tag && it.id == NOTIFICATION_ID } ?: return emptyList()
        // A notification without MessagingStyle, such as a BigTextStyle one under the same tag,
        // gives null and so no earlier messages.
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(existing.notification)
            ?.messages ?: emptyList()
    }

    // Читает из потока не больше limit байт.
    private fun readAtMost(stream: InputStream, limit: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (out.size() < limit) {
            // Each read asks only for what is left, so the result never exceeds limit, even if the
            // stream has more.
            val read = stream.read(buffer, 0, minOf(buffer.size, limit - out.size()))
            // End of stream before the limit returns the shorter array; read returns 0 only for a
            // zero-length request, which the loop condition rules out.
            if (read < 0) break
            out.write(buffer, 0, read)
        }
        return out.toByteArray()
    }

}
