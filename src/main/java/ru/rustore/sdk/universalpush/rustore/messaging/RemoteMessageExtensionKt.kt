/*
 * Converts a RuStore push client RemoteMessage into the universal message model and tags it with
 * the VKCM transport. Notification fields are parsed out of the message's data map.
 */
package ru.rustore.sdk.universalpush.rustore.messaging

import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import ru.rustore.sdk.universalpush.domain.mapper.UniversalNotificationMapper
import ru.rustore.sdk.universalpush.domain.model.Transport
import ru.rustore.sdk.universalpush.domain.model.UniversalNotification
import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage

/**
 * Fields that this conversion does not fill (senderId, to, messageType, sentTime) are always null.
 */
internal fun RemoteMessage.toUniversalRemoteMessage(): UniversalRemoteMessage {
    // Both mappers read the same data map, and either one may return null.
    val notification: UniversalNotification? = UniversalNotificationMapper.toUniversalNotification(data = data)
    val androidNotification: UniversalNotification? =
        UniversalNotificationMapper.toUniversalAndroidNotification(data = data)
    // The data map is stripped of its notification entries, while rawData is passed through
    // untouched.
    return UniversalRemoteMessage(
        data = UniversalNotificationMapper.removeNotification(data = data),
        rawData = rawData,
        // The Android-specific notification takes precedence when present
        notification = androidNotification ?: notification,
        senderId = null,
        from = from,
        to = null,
        collapseKey = collapseKey,
        messageId = messageId,
        messageType = null,
        sentTime = null,
        ttl = ttl,
        transport = Transport.VKCM,
        priority = priority
    )
}
