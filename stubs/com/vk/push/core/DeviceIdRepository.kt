// Stand-in for the VK push core SDK's device id interface.
package com.vk.push.core

interface DeviceIdRepository {
    suspend fun getDeviceId(): String
}
