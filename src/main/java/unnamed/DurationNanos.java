/*
 * Value object for a nanosecond count whose equality and hash depend only on that count.
 */
package unnamed;

public final class DurationNanos {

    public final long nanos;

    public DurationNanos(long nanos) {
        this.nanos = nanos;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof DurationNanos)) {
            return false;
        }
        return this.nanos == ((DurationNanos) obj).nanos;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.nanos);
    }

    /**
     * Compares two raw longs without reading any instance, for example compareValues(5, 9) gives
     * -1.
     */
    public static final int compareValues(long a, long b) {
        if (a == b) return 0;
        return a < b ? -1 : 1;
    }

    /**
     * @return a [String] representation of the time duration
     */
    @Override
    public final String toString() {
        // The text has the form "DurationNs(value=1500)".
        return "DurationNs(value=" + nanos + ")";
    }

}
