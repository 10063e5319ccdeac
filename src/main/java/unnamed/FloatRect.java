/*
 * Immutable float rectangle given by origin and size, with value equality, hashing and a readable
 * text form.
 */
package unnamed;

public final class FloatRect {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public FloatRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatRect)) {
            return false;
        }
        FloatRect floatRect = (FloatRect) obj;
        // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f.
        if (Float.compare(this.x, floatRect.x) == 0 && Float.compare(this.y, floatRect.y) == 0 && Float.compare(this.width, floatRect.width) == 0 && Float.compare(this.height, floatRect.height) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds x, y and width through ClassBinder.mixFloat with multiplier 31 and adds height's
        // hash last, so all four fields feed the hash.
        return Float.hashCode(this.height) + ClassBinder.mixFloat(this.width, ClassBinder.mixFloat(this.y, Float.hashCode(this.x) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // The text starts with Rect( rather than the class name.
        return StringUtils.startBuilder("Rect(x=", this.x, ", y=", this.y, ", width=").append(this.width).append(", height=").append(this.height).append(")").toString();
    }
}
