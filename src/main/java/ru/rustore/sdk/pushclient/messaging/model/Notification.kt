package ru.rustore.sdk.pushclient.messaging.model

import android.net.Uri
import com.vk.push.common.messaging.ClickActionType

/**
 * Contains a notification payload.
 * @param title Title of notification
 * @param body Body of notification
 * @param channelId Channel Id of notification
 * @param imageUrl Url of image
 * @param color Color of notification
 * @param icon Icon of notification
 * @param clickAction Action on notification touch
 * @param clickActionType Type of [clickAction]
 */
data class Notification(
    val title: String?,
    val body: String?,
    val channelId: String?,
    val imageUrl: Uri?,
    val color: String?,
    val icon: String?,
    val clickAction: String?,
    val clickActionType: ClickActionType?,
)
