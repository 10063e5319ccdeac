/*
 * Base for analytics events: a fixed event name plus string parameters.
 */
package ru.rustore.sdk.universalpush.analytics

abstract class AnalyticsEvent(
    val eventName: String,
) {
    abstract val params: Map<String, String>
}
