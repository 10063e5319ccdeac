// Plain stand-in for the RuStore metrics SDK: events are logged here, not sent anywhere.
package ru.rustore.sdk.metrics

import android.content.Context
import android.util.Log
import ru.rustore.sdk.reactive.single.Single

class MetricsEvent(val eventName: String, val payload: Map<String, String>)

class MetricsClient private constructor() {
    fun send(event: MetricsEvent): Single<Unit> {
        Log.d("MetricsClient", "${event.eventName} ${event.payload}")
        return Single.just(Unit)
    }

    companion object {
        private val instance = MetricsClient()

        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): MetricsClient = instance
    }
}
