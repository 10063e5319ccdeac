/*
 * Lazily builds one shared DeviceIdRepositoryImpl over the file "device_id.txt" and returns it to
 * every caller.
 */
package com.vk.push.core.deviceid

import android.content.Context
import com.vk.push.common.Logger
import com.vk.push.core.DeviceIdRepository
import com.vk.push.core.filedatastore.FileDataSource

object DeviceIdRepositoryProvider {

    @JvmField
    @Volatile
    var instanceNullable: DeviceIdRepositoryImpl? = null

    fun initIfRequired(context: Context, logger: Logger): DeviceIdRepository {
        // Fast path: once set, the volatile field is read without locking.
        instanceNullable?.let {
            return it
        }
        synchronized(this) {
            // Re-checked under the lock so threads racing past the fast path create only one
            // instance.
            if (instanceNullable == null) {
                instanceNullable = DeviceIdRepositoryImpl(FileDataSource(context, "device_id.txt"), logger)
            }
            return instanceNullable
                ?: error("DeviceIdProvider was not initialized!")
        }
    }
}
