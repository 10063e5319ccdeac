/*
 * Converts a Firebase RemoteMessage into the SDK's UniversalRemoteMessage, copying its metadata
 * fields directly and tagging the transport as FCM. Both notification payloads are parsed from the
 * original data map. The data field receives a copy with those reserved entries removed.
 */
@file:JvmName("RemoteMessageExtensionKt")

package ru.rustore.sdk.universalpush.firebase.messaging

import com.google.firebase.messaging.RemoteMessage
import ru.rustore.sdk.universalpush.domain.mapper.UniversalNotificationMapper
import ru.rustore.sdk.universalpush.domain.model.Transport
import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage

fun RemoteMessage.toUniversalRemoteMessage(): UniversalRemoteMessage {
    // Both mappers read data directly. removeNotification below returns a copy, so the reserved
    // keys are not stripped from data. If both keys are absent, the message's notification ends up
    // null.
    val notification = UniversalNotificationMapper.toUniversalNotification(data)
    val androidNotification = UniversalNotificationMapper.toUniversalAndroidNotification(data)
    return UniversalRemoteMessage(
        data = UniversalNotificationMapper.removeNotification(data),
        rawData = rawData,
        // The Android-specific notification takes precedence over the common one
        notification = androidNotification ?: notification,
        senderId = senderId,
        from = from,
        to = to,
        collapseKey = collapseKey,
        messageId = messageId,
        messageType = messageType,
        sentTime = sentTime,
        ttl = ttl,
        priority = priority,
        transport = Transport.FCM,
    )
}
