/*
 * Wraps an AnalyticsEvent as a BaseAnalyticsEvent under a given name, so the push library's
 * analytics can read its parameters.
 */
package ru.rustore.sdk.universalpush.rustore.analytics;

import com.vk.push.common.analytics.BaseAnalyticsEvent;

import kotlin.coroutines.Continuation;

import ru.rustore.sdk.universalpush.analytics.AnalyticsEvent;

public final class UniversalBaseAnalyticsEvent extends BaseAnalyticsEvent {
    public final AnalyticsEvent event;

    public UniversalBaseAnalyticsEvent(AnalyticsEvent event, String eventName) {
        super(eventName);
        this.event = event;
    }

    /**
     * Returns the wrapped event's params directly without suspending, so the continuation is never
     * used.
     */
    @Override
    public Object getParams(Continuation continuation) {
        return event.getParams();
    }
}
