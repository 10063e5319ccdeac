/*
 * Packages a universal push ID and its transport into an analytics event under a fixed receive
 * event name. It has the same shape as the duplicate-skip event and differs only in the name it
 * reports.
 */
package ru.rustore.sdk.universalpush.analytics.events

import ru.rustore.sdk.universalpush.analytics.AnalyticsEvent
import ru.rustore.sdk.universalpush.domain.model.Transport

class PushReceiveAnalyticsEvent private constructor(
    private val universalPushId: String,
    private val transport: Transport,
) : AnalyticsEvent(EVENT_NAME) {

    /**
     * A fresh map is built on each access. The transport value is its name in lowercase, fixed by
     * the invariant locale, so any transport yields a stable key value.
     */
    override val params: Map<String, String>
        get() = mapOf(
            //region_app "Идентификатор универсального push-уведомления"
            PARAM_UNIVERSAL_PUSH_ID to universalPushId,
            //endregion
            //region_app "Название транспорта"
            PARAM_TRANSPORT to transport.name.lowercase(),
            //endregion
        )

    companion object {
        //region_app "Событие: получили push-уведомление"
        private const val EVENT_NAME = "vkcm_universal_sdk_receive_push"
        //endregion
        private const val PARAM_UNIVERSAL_PUSH_ID = "universal_push_id"
        private const val PARAM_TRANSPORT = "transport"

        fun create(
            universalPushId: String,
            transport: Transport,
        ): PushReceiveAnalyticsEvent = PushReceiveAnalyticsEvent(
            universalPushId = universalPushId,
            transport = transport,
        )
    }
}
