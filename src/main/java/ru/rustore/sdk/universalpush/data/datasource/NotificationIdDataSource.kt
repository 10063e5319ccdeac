/*
 * Forwards each call unchanged to NotificationIdDao, so the repository reaches storage through
 * this layer, which adds no logic.
 */
package ru.rustore.sdk.universalpush.data.datasource

import ru.rustore.sdk.universalpush.data.dao.NotificationIdDao
import ru.rustore.sdk.universalpush.data.dto.NotificationIdDto

class NotificationIdDataSource(
    private val notificationIdDao: NotificationIdDao,
) {

    suspend fun hasId(id: String) = notificationIdDao.hasId(id)

    suspend fun insert(dto: NotificationIdDto) = notificationIdDao.insert(dto)

    suspend fun removeOldNotificationIds() = notificationIdDao.removeOldNotificationIds()
}
