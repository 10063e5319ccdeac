/*
 * Base for the loading strategies; it fixes the request identity for a config and reports cache
 * hits. The identity pairs an https URI with a fixed authority and path with the config's appId,
 * so logics for the same appId share one storage key. Subclasses implement loadData.
 */
package com.vk.push.core.remote.config.omicron;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

public abstract class OmicronLogicFactory$AbstractLogic {

    public final OmicronLogicFactory factory;

    public final OmicronConfig config;
    public final DataId dataId;
    /**
     * Starts empty, so Omicron.ensureLatestDataReady returns null until something sets it.
     */
    public final AtomicReference latestDataRef = new AtomicReference<>();
    public Data data;

    public OmicronLogicFactory$AbstractLogic(OmicronLogicFactory factory, OmicronConfig config) {
        this.factory = factory;
        this.config = config;
        this.dataId = new DataId(
                new Uri.Builder()
                        .scheme("https")
                        .authority("config-api.example")
                        .path("api/v1/omicron/get")
                        .toString(),
                config.appId
        );
    }

    public abstract Data loadData();

    /**
     * Asks the factory's timetable whether an update is due for config.updateInterval, counted in
     * minutes, and passes that flag to analytics with the key.
     */
    public final void onCacheHit() {
        config.analyticsHandler.onCacheHit(dataId, factory.timetable.shouldUpdate(dataId, config.updateInterval, OmicronLogicFactory.DEFAULT_TIME_UNIT));
    }
}
