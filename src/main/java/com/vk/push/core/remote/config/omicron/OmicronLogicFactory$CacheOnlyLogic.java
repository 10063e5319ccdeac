/*
 * Loading strategy that reads only from local storage and never starts a fetch. A miss yields a
 * Data built from a new SimpleActor(11) instead of null and is reported to analytics; a hit goes
 * through onCacheHit.
 */
package com.vk.push.core.remote.config.omicron;

import androidx.datastore.core.SimpleActor;

import com.vk.push.core.remote.config.omicron.storage.SerializationDataStorage;

public final class OmicronLogicFactory$CacheOnlyLogic extends OmicronLogicFactory$AbstractLogic {
    public final OmicronLogicFactory factory;

    public OmicronLogicFactory$CacheOnlyLogic(OmicronLogicFactory factory, OmicronConfig config) {
        super(factory, config);
        this.factory = factory;
    }

    @Override
    public Data loadData() {
        SerializationDataStorage storage = factory.storage;
        DataId dataId = this.dataId;
        // Null means nothing is stored for this key; the return value of loadData is never null.
        Data data = storage.getData(dataId);

        if (data == null) {
            SimpleActor localData = new SimpleActor(11);
            data = new Data(localData);
            this.config.analyticsHandler.onCacheMiss(dataId);
        }
        else {
            onCacheHit();
        }

        return data;
    }
}
