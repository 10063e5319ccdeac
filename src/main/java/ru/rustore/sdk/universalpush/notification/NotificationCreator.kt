/*
 * Builds a Notification from title, optional text and image, icon and color, click action, channel
 * and request code.
 */
package ru.rustore.sdk.universalpush.notification

import android.app.Notification
import android.graphics.Bitmap

interface NotificationCreator {
    fun create(
        title: String,
        text: String?,
        bitmap: Bitmap?,
        iconId: Int,
        iconColor: Int?,
        intentAction: String,
        channelId: String,
        requestCode: Int,
    ): Notification
}
