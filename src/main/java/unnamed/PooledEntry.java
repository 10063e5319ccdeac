/*
 * Pooled holder of two HolderInfo values and a kind. obtain reuses a pooled entry, of which up to
 * 20 are kept, or else creates one, and it does not clear any fields itself.
 */
package unnamed;

import androidx.core.util.Pools$SimplePool;

public final class PooledEntry {
    public HolderInfo first;
    public int kind;
    public HolderInfo second;
    public static final Pools$SimplePool pool = new Pools$SimplePool(20);

    public static PooledEntry obtain() {
        PooledEntry pooledEntry = (PooledEntry) pool.acquire();
        return pooledEntry == null ? new PooledEntry() : pooledEntry;
    }
}
