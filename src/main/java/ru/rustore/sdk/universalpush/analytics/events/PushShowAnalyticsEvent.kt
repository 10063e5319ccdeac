/*
 * Packages only a universal push ID into an analytics event under a fixed show event name. Unlike
 * the receive and duplicate events, it carries no transport.
 */
package ru.rustore.sdk.universalpush.analytics.events

import ru.rustore.sdk.universalpush.analytics.AnalyticsEvent

class PushShowAnalyticsEvent private constructor(
    private val universalPushId: String,
) : AnalyticsEvent(EVENT_NAME) {

    /**
     * The getter builds a one-entry map each time it is read.
     */
    override val params: Map<String, String>
        get() = mapOf(
            //region_app "Идентификатор универсального push-уведомления"
            PARAM_UNIVERSAL_PUSH_ID to universalPushId,
            //endregion
        )

    companion object {
        //region_app "Событие: отправили уведомление в системный трей нотификации Android"
        private const val EVENT_NAME = "vkcm_universal_sdk_show_push"
        //endregion
        private const val PARAM_UNIVERSAL_PUSH_ID = "universal_push_id"

        fun create(
            universalPushId: String,
        ): PushShowAnalyticsEvent = PushShowAnalyticsEvent(
            universalPushId = universalPushId,
        )
    }
}
