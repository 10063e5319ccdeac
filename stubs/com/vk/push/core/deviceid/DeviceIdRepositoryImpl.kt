// Stand-in for the VK push core SDK's device id store: a random id kept in a file.
package com.vk.push.core.deviceid

import com.vk.push.common.Logger
import com.vk.push.core.DeviceIdRepository
import com.vk.push.core.filedatastore.FileDataSource
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DeviceIdRepositoryImpl(
    private val fileDataSource: FileDataSource,
    private val logger: Logger,
) : DeviceIdRepository {
    private val lock = Mutex()

    override suspend fun getDeviceId(): String = lock.withLock {
        fileDataSource.getData().getOrNull()?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().also {
            fileDataSource.setData(it).onFailure { e -> logger.warn("device id not stored", e) }
        }
    }
}
