/*
 * Tracks a horizontal position from one of two sources: a text layout queried by character offset,
 * or an offset function whose results addDelta adds up into totalOffset. measureOffset also uses
 * totalOffset as a one-entry cache, keyed by the offset and the flags, so repeating the same query
 * returns the stored value without asking the layout again.
 */
package unnamed

class HorizontalOffsetTracker {
    private var cacheKey: Int
    private val source: Any
    private var totalOffset = 0f

    constructor(source: TextLayoutSource) {
        this.source = source
        // -1 never equals a key built from a non-negative offset, so the first measureOffset call
        // always queries the layout.
        cacheKey = -1
    }

    constructor(cacheKey: Int, source: OffsetFunction) {
        this.cacheKey = cacheKey
        this.source = source
    }

    suspend fun addDelta(
        delta: Float
    ) {
        totalOffset += (source as OffsetFunction).invoke(delta)
    }

    fun measureOffset(
        offset: Int,
        useFullWidthForDownstream: Boolean,
        usePrimaryDirection: Boolean,
        forceHorizontal: Boolean
    ): Float {
        val source = source as TextLayoutSource
        val needsSpecialHandling = if (useFullWidthForDownstream) {
            val lineIndex = LayoutLines.lineForOffset(source.layout, offset, useFullWidthForDownstream)
            val lineStart = source.layout.
            getLineStart(lineIndex)
            val lineEnd = source.lineEndOf(lineIndex)
            offset == lineStart || offset == lineEnd
        } else {
            false
        }
        // Packs the offset and two flags into one key. For example, offset 5 with forceHorizontal
        // true and not at a line edge gives 5*4+1 = 21.
        val hitTestKey = offset * 4 +
                if (forceHorizontal) {
                    if (needsSpecialHandling) 0 else 1
                } else {
                    if (needsSpecialHandling) 2 else 3
                }
        if (cacheKey == hitTestKey) {
            return totalOffset
        }

        val result = if (forceHorizontal) {
            source.getTrailingOffset(offset, useFullWidthForDownstream)
        } else {
            source.getLeadingOffset(offset, useFullWidthForDownstream)
        }
        // Only primary-direction results are cached, so other queries never overwrite the stored
        // value.
        if (usePrimaryDirection) {
            cacheKey = hitTestKey
            totalOffset = result
        }
        return result
    }
}
