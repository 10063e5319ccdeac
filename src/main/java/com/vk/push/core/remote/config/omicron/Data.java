/*
 * Snapshot of configuration data made of a version, a condition, a map and segments, copied field
 * by field from a SimpleActor.
 */
package com.vk.push.core.remote.config.omicron;

import androidx.datastore.core.SimpleActor;

import java.util.HashMap;
import java.util.Map;

public final class Data {

    public final Integer version;
    public final String condition;
    public final HashMap map;
    public final Map segments;

    /**
     * Each cast throws ClassCastException if the source field holds another type; null fields stay
     * null.
     */
    public Data(SimpleActor data) {
        this.version = (Integer) data.scope;
        this.condition = (String) data.consumeMessage;
        this.map = (HashMap) data.messageQueue;
        this.segments = (Map) data.remainingMessages;
    }
}
