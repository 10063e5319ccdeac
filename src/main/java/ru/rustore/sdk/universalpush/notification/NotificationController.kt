/*
 * Builds and posts a notification from a universal push message, filling missing fields from
 * manifest defaults. showNotification returns false when notifications are disabled for the app or
 * posting throws. A failed image download or color parse drops only that part, and the
 * notification is still shown.
 */
package ru.rustore.sdk.universalpush.notification

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.app.NotificationManagerCompat
import java.util.concurrent.atomic.AtomicInteger
import ru.rustore.sdk.universalpush.domain.model.UniversalNotification
import ru.rustore.sdk.universalpush.logger.Logger

/** Показывает уведомление из universal push; true, если оно выставлено. */
class NotificationController(
    private val context: Context,
    private val notificationCreator: NotificationCreator,
    private val manifestReader: ManifestReaderImpl,
    private val imageDownloader: ImageDownloader,
    private val logger: Logger,
) {
    private val channelManager = DefaultChannelManager(context)
    /**
     * Ids start at the current time modulo Int.MAX_VALUE and grow atomically, so concurrent calls
     * get distinct ids. Each id is also passed as the requestCode.
     */
    private val nextId = AtomicInteger((System.currentTimeMillis() % Int.MAX_VALUE).toInt())

    suspend fun showNotification(notification: UniversalNotification): Boolean {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return false
        // Channel order: the message's own channel, then the manifest default, then the default
        // channel, which is created if required.
        val channelId = notification.channelId ?: manifestReader.defaultChannelId()
            ?: channelManager.getChannelId().also { channelManager.createChannelIfRequired() }
        val bitmap = notification.image?.takeIf { it.isNotBlank() }?.let { url ->
            runCatching { imageDownloader.download(url) as Bitmap? }.getOrNull()
        }
        // An unparseable color string falls back to the manifest color, which may also be null.
        val color = notification.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: manifestReader.defaultColor()
        val id = nextId.incrementAndGet()
        return runCatching {
            manager.notify(id, notificationCreator.create(
                title = notification.title.orEmpty(),
                text = notification.body,
                bitmap = bitmap,
                iconId = manifestReader.defaultIcon(),
                iconColor = color,
                intentAction = notification.clickAction ?: "android.intent.action.MAIN",
                channelId = channelId,
                requestCode = id,
            ))
        }.onFailure { logger.warn("notification not shown", it) }.isSuccess
    }
}
