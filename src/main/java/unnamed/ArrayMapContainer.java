/*
 * Wraps an android.util.ArrayMap in MapWrapper; create() supplies a new empty ArrayMap.
 */
package unnamed;

import android.util.ArrayMap;

public final class ArrayMapContainer extends MapWrapper {
    public ArrayMapContainer(ArrayMap arrayMap) {
        super(arrayMap);
    }

    public static ArrayMapContainer create() {
        return new ArrayMapContainer(new ArrayMap<>());
    }
}
