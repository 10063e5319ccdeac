/*
 * Holds string tags in a ConcurrentHashMap, which rejects null keys and values.
 */
package ru.ok.tracer.lite;

import java.util.concurrent.ConcurrentHashMap;

public final class TagsStorageLite {
    public final ConcurrentHashMap<String, String> mutableTags = new ConcurrentHashMap<>();
}
