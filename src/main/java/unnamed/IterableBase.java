package unnamed;

import java.util.Iterator;

/**
 * This class provides base implementation of the {@code toString} method for iterables.
 */
public abstract class IterableBase implements Iterable {
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("[");
        final Iterator iter = this.iterator();
        boolean first = true;
        while (iter.hasNext()) {
            // The separator goes before every element except the first, so an empty iterable gives
            // "[]".
            if (!first) sb.append(", ");
            sb.append(iter.next());
            first = false;
        }
        sb.append(']');
        return sb.toString();
    }
}
