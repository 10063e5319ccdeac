/*
 * Registers the SDK's single default notification channel and supplies its fixed id to callers
 * that build notifications.
 */
package ru.rustore.sdk.universalpush.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import ru.rustore.sdk.universalpush.R

class DefaultChannelManager(
    private val context: Context
) {
    fun createChannelIfRequired() {
        val channelName = context.getString(R.string.universalpush_default_notification_channel_name)
        val channel = NotificationChannel(getChannelId(), channelName, NotificationManager.IMPORTANCE_DEFAULT)

        // If the system service is unavailable the call is skipped silently; calling again with
        // the same id does not create a second channel.
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    fun getChannelId(): String = DEFAULT_NOTIFICATION_CHANNEL_ID

    companion object {
        private const val DEFAULT_NOTIFICATION_CHANNEL_ID =
            "ru.rustore.sdk.universalpush.default_notification_channel"
    }
}
