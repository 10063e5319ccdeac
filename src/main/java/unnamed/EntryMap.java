/*
 * Wraps an insertion-ordered map of MapEntry values; copy builds a new map with the same keys in
 * the same order and a rebuilt entry for each value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class EntryMap {
    public final LinkedHashMap entries;

    public EntryMap(LinkedHashMap entries) {
        this.entries = entries;
    }

    // copies every entry with its last flag set to true
    public final EntryMap copy() {
        LinkedHashMap entries = this.entries;
        // Capacity comes from MapSizing for the current size; any value that is not a MapEntry
        // throws ClassCastException in the loop.
        LinkedHashMap map = new LinkedHashMap<>(MapSizing.capacity(entries.size()));
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
            Object key = entry.getKey();
            MapEntry value = (MapEntry) entry.getValue();
            map.put(key, new MapEntry(value.handle, value.owner, value.marked, true));
        }
        return new EntryMap(map);
    }
}
