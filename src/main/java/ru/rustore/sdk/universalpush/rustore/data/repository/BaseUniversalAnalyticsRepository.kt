/*
 * Gathers the device and SDK descriptors used as base analytics parameters. The result is a map of
 * ten string keys. Country is cached after its first read, while every other value is read again
 * on each call.
 */
package ru.rustore.sdk.universalpush.rustore.data.repository

import android.os.Build
import com.vk.push.core.DeviceIdRepository
import com.vk.push.core.data.source.DeviceInfoDataSource
import ru.rustore.sdk.universalpush.rustore.data.datasource.SdkInfoDataSource
import java.util.Locale
import java.util.TimeZone
import kotlin.LazyThreadSafetyMode

internal class BaseUniversalAnalyticsRepository(
    private val sdkInfoDataSource: SdkInfoDataSource,
    private val deviceInfoDataSource: DeviceInfoDataSource,
    private val deviceIdRepository: DeviceIdRepository,
) {

    /**
     * Reads countryId once, on first access, and reuses it afterwards. LazyThreadSafetyMode.NONE
     * applies no locking around that first read.
     */
    private val countryIdLazy = lazy(LazyThreadSafetyMode.NONE) { deviceInfoDataSource.countryId }

    /**
     * Suspends only because of getDeviceId. Locale and timezone are read at each call, so later
     * changes to the defaults show up in the next map.
     */
    suspend fun getBaseParams(): Map<String, String> {
        return mapOf(
            "sdk_version" to sdkInfoDataSource.sdkVersion,
            "sdk_name" to sdkInfoDataSource.sdkName,
            "os_version" to DeviceInfoDataSource.getOSVersion(),
            "os_lang" to Locale.getDefault().displayName,
            "timezone" to TimeZone.getDefault().id,
            "manufacturer" to Build.MANUFACTURER,
            "device_model" to Build.MODEL,
            "country_id" to countryIdLazy.value,
            "region_id" to DeviceInfoDataSource.getRegionByTimeZone(),
            "device_id" to deviceIdRepository.getDeviceId()
        )
    }
}
