/*
 * Wraps an analytics event, with its event name, as the base analytics event type.
 */
package ru.rustore.sdk.universalpush.rustore.analytics

import com.vk.push.common.analytics.BaseAnalyticsEvent
import ru.rustore.sdk.universalpush.analytics.AnalyticsEvent

internal fun AnalyticsEvent.toBaseEvent(): BaseAnalyticsEvent = UniversalBaseAnalyticsEvent(this, eventName)
