/*
 * Contract for a push service: initialization, an availability check, token retrieval and
 * deletion, and topic subscription, with some results returned asynchronously as Tasks.
 */
package ru.rustore.sdk.universalpush.providers;

import android.content.Context;

import kotlin.Unit;

import ru.rustore.sdk.core.tasks.Task;

public interface PushServiceProvider {

    void init();

    Task<Boolean> checkAvailability(Context applicationContext);

    Task<String> getToken();

    void unsubscribeFromTopic(String topic);

    void subscribeToTopic(String topic);

    Task<Unit> deleteToken(String topic);
}
