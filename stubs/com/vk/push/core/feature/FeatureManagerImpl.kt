// Plain stand-in for the VK push core SDK's remote feature switches: none are fetched.
package com.vk.push.core.feature

import android.content.Context
import com.vk.push.common.Logger
import com.vk.push.core.DeviceIdRepository
import com.vk.push.core.data.repository.CrashReporterRepository
import com.vk.push.core.network.http.HttpClient

@Suppress("unused")
class FeatureManagerImpl(
    private val context: Context,
    private val httpClient: HttpClient,
    private val crashReporterRepository: CrashReporterRepository,
    private val deviceIdRepository: DeviceIdRepository,
    private val logger: Logger,
) : FeatureManager
