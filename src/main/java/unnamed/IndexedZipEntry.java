/*
 * Zip entry key that carries the entry and its position in the archive. The base class is keyed by
 * the name and by the entry's CRC as a string.
 */
package unnamed;

import java.util.zip.ZipEntry;

public final class IndexedZipEntry extends BaseEntryKey implements Comparable {
    public final ZipEntry entry;
    public final int index;

    public IndexedZipEntry(String name, ZipEntry zipEntry, int index) {
        super(name, String.valueOf(zipEntry.getCrc()));
        this.entry = zipEntry;
        this.index = index;
    }

    @Override
    public final int compareTo(Object obj) {
        BaseEntryKey other = (IndexedZipEntry) obj;
        // Ordering looks only at the inherited path, while equality and hashing use the entry and
        // the index, so two entries can compare as 0 yet be unequal.
        return this.path.compareTo(other.path);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && IndexedZipEntry.class == obj.getClass()) {
                IndexedZipEntry zipEntryAndIndex = (IndexedZipEntry) obj;
                if (this.entry.equals(zipEntryAndIndex.entry) && this.index == zipEntryAndIndex.index) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // An index of 2 adds 62 to the entry's hash.
        return this.entry.hashCode() + (this.index * 31);
    }
}
