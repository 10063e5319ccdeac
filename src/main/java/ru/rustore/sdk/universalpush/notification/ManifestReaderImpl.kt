/*
 * Reads the app's notification defaults from manifest meta-data: icon, color resource and channel
 * id. The meta-data bundle is loaded lazily once and shared by all three getters. Each getter
 * treats zero or blank as unset and returns its fallback.
 */
package ru.rustore.sdk.universalpush.notification

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/** Значения уведомлений по умолчанию из meta-data манифеста приложения. */
class ManifestReaderImpl(private val context: Context) {
    private val metaData: Bundle? by lazy {
        // A failed package lookup yields a null bundle, so every getter then returns its fallback.
        runCatching {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        }.getOrNull()
    }

    /** Значок: из meta-data, иначе значок приложения. */
    fun defaultIcon(): Int = metaData?.getInt(KEY_ICON, 0)?.takeIf { it != 0 } ?: context.applicationInfo.icon

    /** Цвет значка, если задан ресурсом в meta-data. */
    fun defaultColor(): Int? =
        metaData?.getInt(KEY_COLOR, 0)?.takeIf { it != 0 }?.let { runCatching { context.getColor(it) }.getOrNull() }

    /**
     * A blank channel id counts as absent.
     */
    fun defaultChannelId(): String? = metaData?.getString(KEY_CHANNEL)?.takeIf { it.isNotBlank() }

    private companion object {
        const val KEY_ICON = "ru.rustore.sdk.universalpush.default_notification_icon"
        const val KEY_COLOR = "ru.rustore.sdk.universalpush.default_notification_color"
        const val KEY_CHANNEL = "ru.rustore.sdk.universalpush.default_notification_channel_id"
    }
}
