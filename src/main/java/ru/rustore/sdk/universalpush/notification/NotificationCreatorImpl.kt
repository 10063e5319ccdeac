/*
 * Builds a system notification from push payload fields: a title, optional text and bitmap, an
 * icon, a color and a target action. create fills a NotificationCompat builder and wraps the
 * intent from createOpenIntent in an immutable PendingIntent keyed by requestCode. It then picks
 * an expanded style based on text length. createOpenIntent uses the launch activity for the MAIN
 * action, otherwise the given action, and pins the intent to the app's own package.
 */
package ru.rustore.sdk.universalpush.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Log
import androidx.core.app.NotificationCompat

class NotificationCreatorImpl(
    private val context: Context
) : NotificationCreator {

    override fun create(
        title: String,
        text: String?,
        bitmap: Bitmap?,
        iconId: Int,
        iconColor: Int?,
        intentAction: String,
        channelId: String,
        requestCode: Int
    ): Notification {
        val builder = NotificationCompat.Builder(context, channelId)
        builder.setContentTitle(title)
        builder.setContentText(text)
        val notificationIntent = createOpenIntent(
            intentAction,
            context.packageName,
            context.packageManager
        )
        // Pending intents with equal requestCode and matching intents are shared, so
        // FLAG_UPDATE_CURRENT refreshes the existing one rather than creating another.
        val pendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(iconId)
        iconColor?.let { builder.color = it }
        bitmap?.let { builder.setLargeIcon(it) }
        // Text of 35 or more characters gets the text style even when a bitmap exists, so a
        // 40-character text with an image shows no big picture.
        if ((text?.length ?: 0) >= 35) {
            val style = NotificationCompat.BigTextStyle()
            style.bigText(text)
            builder.setStyle(style)
        } else {
            bitmap?.let {
                val bitmapStyle = NotificationCompat.BigPictureStyle()
                bitmapStyle.bigPicture(it)
                // Hides the large icon in the expanded view so the image is not shown twice.
                bitmapStyle.bigLargeIcon(null as Bitmap?)
                builder.setStyle(bitmapStyle)
            }
        }
        builder.setAutoCancel(true)
        return builder.build()
    }

    private fun createOpenIntent(
        action: String,
        packageName: String,
        packageManager: PackageManager
    ): Intent {
        Log.d("createOpenIntent", "intentAction = $action")
        //ignore action if it is default android.intent.action.MAIN
        val notificationIntent = if (action == "android.intent.action.MAIN") {
            Log.d("createOpenIntent", "createOpenIntent default")
            // Falls back to a bare MAIN intent when the package has no launcher activity.
            packageManager.getLaunchIntentForPackage(packageName) ?: Intent(action)
        } else {
            Intent(action)
        }
        //make sure this intent is delivered to the right package
        notificationIntent.setPackage(packageName)
        // CLEAR_TOP finishes activities above an existing instance of the target in its task.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return notificationIntent
    }
}
