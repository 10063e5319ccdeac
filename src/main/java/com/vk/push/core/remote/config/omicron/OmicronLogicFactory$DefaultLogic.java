/*
 * Loading strategy with two modes that share one single-thread executor, so background work for a
 * logic runs one task at a time in submission order. A nonzero mode waits briefly for a freshly
 * loaded result and falls back to storage. Mode 0 answers from storage at once and queues a
 * refresh query. Both modes report a hit or a miss to analytics and never return null.
 */
package com.vk.push.core.remote.config.omicron;

import androidx.datastore.core.SimpleActor;
import androidx.webkit.internal.JavaScriptReplyProxyImpl$$ExternalSyntheticLambda0;

import com.vk.push.core.ipc.BaseIPCClient$$ExternalSyntheticLambda0;
import com.vk.push.core.remote.config.omicron.retriever.DataQuery;
import com.vk.push.core.remote.config.omicron.storage.SerializationDataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class OmicronLogicFactory$DefaultLogic extends OmicronLogicFactory$AbstractLogic {

    // 0 returns cached data and refreshes it in the background, any other value waits for fresh data
    public final int mode;

    public final OmicronLogicFactory factory;

    public final ExecutorService executor;

    public OmicronLogicFactory$DefaultLogic(OmicronLogicFactory factory, OmicronConfig config, int mode) {
        super(factory, config);
        this.mode = mode;
        this.factory = factory;
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public Data loadData() {
        // Waiting mode: the task is submitted first, then the caller blocks for at most
        // timeoutMillis.
        if (mode != 0) {
            DataId dataId = this.dataId;
            Future future = executor.submit(new JavaScriptReplyProxyImpl$$ExternalSyntheticLambda0(2, this));
            OmicronConfig config = this.config;
            AnalyticsHandler analyticsHandler = config.analyticsHandler;
            long timeoutMillis = 0L;
            Data data = null;
            try {
                // Only a result that arrives in time counts as on time. A failed or interrupted
                // task is not reported here and simply leads to the fallback.
                data = (Data) future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                analyticsHandler.onWaitForActualOnTime(dataId);
            } catch (ExecutionException | InterruptedException e) {
                // falls back to the cached data below
            } catch (TimeoutException e) {
                analyticsHandler.onWaitForActualTimeout(dataId);
            }
            // Covers a timeout, a failure and a task that returned null alike; the same storage
            // fallback as in CacheOnlyLogic then applies.
            if (data == null) {
                data = factory.storage.getData(dataId);
                if (data == null) {
                    SimpleActor localData = new SimpleActor(11);
                    data = new Data(localData);
                    config.analyticsHandler.onCacheMiss(dataId);
                } else {
                    onCacheHit();
                }
            }
            return data;
        }

        // Background mode: the cached or fresh Data is returned right away, and the query built
        // below describes what the caller already holds.
        Data data;
        DataQuery query;
        SerializationDataStorage storage = factory.storage;

        DataId dataId = this.dataId;
        data = storage.getData(dataId);
        OmicronConfig config = this.config;
        // On a miss the query carries only the environment and fingerprints, because there is no
        // stored version, condition or segments to send.
        if (data == null) {
            SimpleActor localData = new SimpleActor(11);
            data = new Data(localData);

            DataQuery queryBuilder = new DataQuery();
            queryBuilder.environment = config.environment;
            ((ArrayList) queryBuilder.fingerprints).addAll(config.fingerprints);
            // A missing environment throws before analytics is told and before any refresh is
            // queued, so nothing is reported for that call.
            if (queryBuilder.environment == null) {
                throw new IllegalArgumentException("environment is required");
            }
            query = new DataQuery(queryBuilder);
            config.analyticsHandler.onCacheMiss(dataId);
        } else {

            DataQuery queryBuilder = new DataQuery();
            // On a hit the query also carries the stored version, condition and segments. The
            // segments are wrapped read-only so the query cannot alter the cached map.
            queryBuilder.version = data.version;
            queryBuilder.condition = data.condition;
            Map segments = data.segments;
            queryBuilder.segments = segments == null ? null : Collections.unmodifiableMap(segments);
            queryBuilder.environment = config.environment;
            ((ArrayList) queryBuilder.fingerprints).addAll(config.fingerprints);
            if (queryBuilder.environment == null) {
                throw new IllegalArgumentException("environment is required");
            }
            query = new DataQuery(queryBuilder);
            onCacheHit();
        }

        // Queued on the same executor as waiting-mode tasks; the caller gets the current data
        // without waiting for this refresh.
        executor.execute(new BaseIPCClient$$ExternalSyntheticLambda0(this, 8, query));
        return data;
    }
}
