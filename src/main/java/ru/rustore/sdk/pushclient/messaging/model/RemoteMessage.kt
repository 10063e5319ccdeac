package ru.rustore.sdk.pushclient.messaging.model

/**
 * Received message.
 * @param messageId A unique ID assigned to each PUSH message
 * @param priority Priority
 * @param ttl TTL for message
 * @param from Message sender
 * @param collapseKey Collapse key for group message
 * @param data Message payload data
 * @param rawData Bytearray payload
 * @param notification Notification data
 */
class RemoteMessage(
    val messageId: String?,
    val priority: Int,
    val ttl: Int,
    val from: String,
    val collapseKey: String?,
    val data: Map<String, String>,
    val rawData: ByteArray?,
    val notification: Notification?,
)
