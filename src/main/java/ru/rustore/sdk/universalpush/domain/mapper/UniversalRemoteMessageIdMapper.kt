/*
 * Builds a NotificationIdDto that pairs a message ID with the current wall-clock time in
 * milliseconds.
 */
package ru.rustore.sdk.universalpush.domain.mapper

import ru.rustore.sdk.universalpush.data.dto.NotificationIdDto

class UniversalRemoteMessageIdMapper {
    fun toNotificationIdDto(
        universalMessageId: String,
    ) = NotificationIdDto(
        id = universalMessageId,
        timestamp = System.currentTimeMillis(),
    )
}
