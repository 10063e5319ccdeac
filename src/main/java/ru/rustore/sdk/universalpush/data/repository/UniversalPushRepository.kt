/*
 * Records notification IDs as seen and reports whether each one was new. It stores rows through
 * the data source and uses the mapper to build them.
 */
package ru.rustore.sdk.universalpush.data.repository

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.rustore.sdk.universalpush.data.datasource.NotificationIdDataSource
import ru.rustore.sdk.universalpush.domain.mapper.UniversalRemoteMessageIdMapper

class UniversalPushRepository(
    private val notificationIdDataSource: NotificationIdDataSource,
    private val universalRemoteMessageIdMapper: UniversalRemoteMessageIdMapper,
) {
    private val mutex = Mutex()

    /**
     * The mutex makes check-then-insert atomic per instance, so concurrent calls with the same ID
     * return true only once. The result is true when the ID was newly stored.
     */
    suspend fun insertIfNotContains(id: String): Boolean =
        mutex.withLock {
            val contains = notificationIdDataSource.hasId(id)
            if (!contains) {
                val idDto = universalRemoteMessageIdMapper.toNotificationIdDto(id)
                notificationIdDataSource.insert(idDto)
            }
            !contains
        }

    suspend fun removeOldNotificationIds() = notificationIdDataSource.removeOldNotificationIds()
}
