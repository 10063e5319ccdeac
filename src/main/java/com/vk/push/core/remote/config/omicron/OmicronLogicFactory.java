/*
 * Holds the storage, retriever, timetable and time provider that the logic strategies share. Each
 * logic reads them through its factory reference.
 */
package com.vk.push.core.remote.config.omicron;

import androidx.datastore.core.SimpleActor;
import androidx.room.RoomOpenHelper;
import androidx.transition.Transition$1;
import androidx.work.Configuration$Builder;

import com.vk.push.core.remote.config.omicron.storage.SerializationDataStorage;

import java.util.concurrent.TimeUnit;

public final class OmicronLogicFactory {

    /**
     * Unit applied to config.updateInterval when onCacheHit asks the timetable whether an update
     * is due; an interval of 30 means 30 minutes.
     */
    public static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MINUTES;

    public final SerializationDataStorage storage;
    public final SimpleActor retriever;
    public final RoomOpenHelper timetable;
    public final Configuration$Builder timeProvider;


    public OmicronLogicFactory(
            SerializationDataStorage storage,
            SimpleActor retriever,
            RoomOpenHelper timetable,
            Configuration$Builder timeProvider,
            Transition$1 transition
    ) {
        this.storage = storage;
        this.retriever = retriever;
        this.timetable = timetable;
        this.timeProvider = timeProvider;
    }

}
