package ru.rustore.sdk.universalpush.analytics

/** Получатель аналитических событий универсального push. */
interface AnalyticsSender {
    fun send(event: AnalyticsEvent)
}
