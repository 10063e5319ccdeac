// Plain stand-in for the VK push core SDK's device facts used in analytics.
package com.vk.push.core.data.source

import android.content.Context
import android.os.Build
import java.util.Locale
import java.util.TimeZone

class DeviceInfoDataSource(@Suppress("unused") private val context: Context) {
    val countryId: String get() = Locale.getDefault().country

    companion object {
        fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

        fun getRegionByTimeZone(): String = TimeZone.getDefault().id
    }
}
