/*
 * Forwards image results to a downstream consumer while consulting and filling a memory cache, in
 * one of two modes fixed by which constructor ran. Mode 0 holds a MemoryCacheSource and handles
 * every result. Stateful images and results with flag 0x0008 pass straight through. An
 * intermediate result is replaced by a cached one of at least equal quality, and other results are
 * cached when useCache is set. Mode 1 holds a MemoryCache directly and acts only on the last
 * result, caching it and forwarding it. In both modes the reference returned by the cache is
 * closed after the consumer has received it.
 */
package unnamed;

public final class CacheAwareConsumer extends BaseConsumer {
    /**
     * 0 means source is a MemoryCacheSource and 1 means it is a MemoryCache; onNewResultImpl casts
     * source to match.
     */
    public final int mode;
    public final CacheKey cacheKey;
    public final Object source;
    public final boolean useCache;

    public CacheAwareConsumer(MemoryCacheSource source, Consumer consumer, CacheKey cacheKey, boolean useCache) {
        super(consumer);
        this.mode = 0;
        this.source = source;
        this.cacheKey = cacheKey;
        this.useCache = useCache;
    }

    public CacheAwareConsumer(Consumer consumer, CacheKey cacheKey, MemoryCache source, boolean useCache) {
        super(consumer);
        this.mode = 1;
        this.cacheKey = cacheKey;
        this.source = source;
        this.useCache = useCache;
    }

    @Override
    public final void onNewResultImpl(int flags, Object newResult) {
        int mode = this.mode;
        CacheKey cacheKey = this.cacheKey;
        Object source = this.source;
        boolean useCache = this.useCache;
        // Bit 0x0001 of flags marks the last result of the stream.
        boolean isLast = (flags & 0x0001) == 0x0001;
        
        Consumer consumer = this.consumer;
        CloseableReference result = null;

        switch (mode) {
            case 0: {
                CloseableReference newRef = (CloseableReference) newResult;
                MemoryCache cache = ((MemoryCacheSource) source).cache;
                
                try {
                    Tracer.trace();
                    // A null intermediate result is dropped; only a null last result reaches the
                    // consumer.
                    if (newRef == null) {
                        if (isLast) {
                            consumer.onNewResult(flags, null);
                        }
                        return;
                    }

                    CloseableImage image = (CloseableImage) newRef.get();
                    boolean isStateful = image.isStateful(); 
                    // Stateful images, and results carrying flag 0x0008, bypass the cache
                    // entirely.
                    if (isStateful || (flags & 0x0008) == 0x0008) {
                        consumer.onNewResult(flags, newRef);
                        return;
                    }
                    
                    // Only intermediate results are checked against the cache. With a cached
                    // quality of 5 and a new quality of 3, the cached image is forwarded and the
                    // new one is neither cached nor sent.
                    if (!isLast) {
                        CloseableReference cached = cache.get(cacheKey);
                        if (cached != null) {
                            try {
                                ImageInfo newInfo = ((CloseableImage) newRef.get()).getImageInfo();
                                ImageInfo cachedInfo = ((CloseableImage) cached.get()).getImageInfo();
                                if (cachedInfo.fullQuality || cachedInfo.quality >= newInfo.quality) {
                                    consumer.onNewResult(flags, cached);
                                    return;
                                }
                            } finally {
                                // The cached reference is closed once onNewResult returns, so a
                                // consumer that keeps it must hold its own reference.
                                cached.close();
                            }
                        }
                    }
                    
                    if (useCache) {
                        // When caching is off or the cache returns null, newRef itself is
                        // forwarded below.
                        result = cache.cache(cacheKey, newRef);
                    }
                    
                    try {
                        if (isLast) {
                            // The progress callback comes before the final result is delivered.
                            consumer.onProgressUpdate(1.0f);
                        }
                        CloseableReference finalRef = result != null ? result : newRef;
                        consumer.onNewResult(flags, finalRef);
                    } finally {
                        // Closes only the cache's reference, which may be null; newRef is left
                        // open.
                        CloseableReference.closeSafely(result);
                    }
                } finally {
                    Tracer.trace();
                }
                return;
            }
            default: {
                CloseableReference newRef = (CloseableReference) newResult;
                if (newRef == null) {
                    if ((flags & 0x0001) == 0x0001) {
                        consumer.onNewResult(flags, null);
                    }
                    return;
                }
                
                // Mode 1 forwards nothing for a non-null intermediate result.
                if ((flags & 0x0001) == 0x0001) {
                    if (useCache) {
                        result = ((MemoryCache) source).cache(cacheKey, newRef);
                    }
                    try {
                        consumer.onProgressUpdate(1.0f);
                        CloseableReference finalRef = result != null ? result : newRef;
                        consumer.onNewResult(flags, finalRef);
                    } finally {
                        CloseableReference.closeSafely(result);
                    }
                }
                return;
            }
        }
    }
}
