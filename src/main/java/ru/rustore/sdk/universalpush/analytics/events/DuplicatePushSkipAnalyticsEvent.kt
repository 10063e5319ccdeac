/*
 * Packages a universal push ID and the transport it came by into an analytics event under a fixed
 * duplicate-skip event name. The constructor is private, so instances are made only through
 * create.
 */
package ru.rustore.sdk.universalpush.analytics.events

import ru.rustore.sdk.universalpush.analytics.AnalyticsEvent
import ru.rustore.sdk.universalpush.domain.model.Transport

class DuplicatePushSkipAnalyticsEvent private constructor(
    private val universalPushId: String,
    private val transport: Transport,
) : AnalyticsEvent(EVENT_NAME) {

    /**
     * The map is rebuilt on every read. The transport appears as its name lower-cased, and
     * lowercase() uses the invariant locale, so the value does not change with the device
     * language.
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
        //region_app "Событие: получили дублирующее push-уведомление"
        private const val EVENT_NAME = "vkcm_universal_sdk_duplicate_skip"
        //endregion
        private const val PARAM_UNIVERSAL_PUSH_ID = "universal_push_id"
        private const val PARAM_TRANSPORT = "transport"

        fun create(
            universalPushId: String,
            transport: Transport,
        ): DuplicatePushSkipAnalyticsEvent = DuplicatePushSkipAnalyticsEvent(
            universalPushId = universalPushId,
            transport = transport,
        )
    }
}
