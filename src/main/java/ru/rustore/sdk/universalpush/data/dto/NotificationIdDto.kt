/*
 * Holds one notification ID and the timestamp that orders row trimming.
 */
package ru.rustore.sdk.universalpush.data.dto

class NotificationIdDto(
    val id: String,
    val timestamp: Long,
)
