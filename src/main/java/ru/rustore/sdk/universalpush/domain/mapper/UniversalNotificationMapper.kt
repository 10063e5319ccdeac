/*
 * Parses notification JSON carried inside a push data map into UniversalNotification objects, and
 * strips those entries from the map. Two reserved keys hold the payloads, one common and one
 * Android-specific, and both are read for the same seven fields. A caller parses both payloads and
 * uses removeNotification so that the remaining data holds only the sender's own entries.
 */
package ru.rustore.sdk.universalpush.domain.mapper

import org.json.JSONObject
import ru.rustore.sdk.universalpush.domain.model.UniversalNotification
import ru.rustore.sdk.universalpush.utils.getStringOrNull

internal object UniversalNotificationMapper {

    fun toUniversalAndroidNotification(remoteMessageData: Map<String, String?>): UniversalNotification? {
        val notificationJson = remoteMessageData[KEY_ANDROID_NOTIFICATION]
        return if (notificationJson != null) {
            // If a value is present under the key but is not valid JSON, the JSONObject
            // constructor throws JSONException, which reaches the caller. Only an absent or null
            // value yields null.
            val notificationObject = JSONObject(notificationJson)
            UniversalNotification(
                title = notificationObject.getStringOrNull("title"),
                body = notificationObject.getStringOrNull("body"),
                icon = notificationObject.getStringOrNull("icon"),
                color = notificationObject.getStringOrNull("color"),
                image = notificationObject.getStringOrNull("image"),
                channelId = notificationObject.getStringOrNull("channel_id"),
                clickAction = notificationObject.getStringOrNull("click_action"),
            )
        } else {
            null
        }
    }

    fun toUniversalNotification(remoteMessageData: Map<String, String?>): UniversalNotification? {
        val notificationJson = remoteMessageData[KEY_NOTIFICATION]
        return if (notificationJson != null) {
            val notificationObject = JSONObject(notificationJson)
            UniversalNotification(
                title = notificationObject.getStringOrNull("title"),
                body = notificationObject.getStringOrNull("body"),
                icon = notificationObject.getStringOrNull("icon"),
                color = notificationObject.getStringOrNull("color"),
                image = notificationObject.getStringOrNull("image"),
                channelId = notificationObject.getStringOrNull("channel_id"),
                clickAction = notificationObject.getStringOrNull("click_action"),
            )
        } else {
            null
        }
    }

    /**
     * Works on a copy made by toMutableMap, so the input map is left unchanged. A map with neither
     * key comes back as an equal copy.
     */
    fun removeNotification(remoteMessageData: Map<String, String?>) =
        remoteMessageData.toMutableMap().apply {
            remove(KEY_NOTIFICATION)
            remove(KEY_ANDROID_NOTIFICATION)
        }

    private const val KEY_NOTIFICATION = "notification-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f"

    private const val KEY_ANDROID_NOTIFICATION =
        "android-notification-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f"
}
