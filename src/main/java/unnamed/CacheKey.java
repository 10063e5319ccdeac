/*
 * A value key made of a font size and two flags, compared field by field in equals and hashed from
 * all three fields.
 */
package unnamed;

public final class CacheKey {
    public final int fontSize;
    public final boolean applyTopInset;
    public final boolean isTitleEmpty;

    /**
     * Arguments come as fontSize, isTitleEmpty, applyTopInset, which is not field declaration
     * order, so swapping the two booleans still compiles.
     */
    public CacheKey(int fontSize, boolean isTitleEmpty, boolean applyTopInset) {
        this.fontSize = fontSize;
        this.isTitleEmpty = isTitleEmpty;
        this.applyTopInset = applyTopInset;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheKey)) {
            return false;
        }
        CacheKey cacheKey = (CacheKey) obj;
        if (this.fontSize != cacheKey.fontSize) {
            return false;
        }
        if (isTitleEmpty != cacheKey.isTitleEmpty) {
            return false;
        }
        return applyTopInset == cacheKey.applyTopInset;
    }

    @Override
    public final int hashCode() {
        // fontSize's hash times 31 is mixed with isTitleEmpty through ClassBinder.mixBoolean. Then
        // Boolean.hashCode of applyTopInset is added, which is 1231 for true and 1237 for false.
        int hashCode = Integer.hashCode(this.fontSize) * 31;
        return Boolean.hashCode(this.applyTopInset) + ClassBinder.mixBoolean(hashCode, 31, this.isTitleEmpty);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CacheKey(fontSize=");
        sb.append(this.fontSize);
        sb.append(", isTitleEmpty=");
        sb.append(this.isTitleEmpty);
        sb.append(", applyTopInset=");
        return Log2.appendAndClose(sb, this.applyTopInset, ")");
    }
}
