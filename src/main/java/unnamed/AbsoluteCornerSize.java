/*
 * Represents a corner size fixed in pixels. a returns the stored size whatever bounds it gets, and
 * equality, hashing and the "px" text form all rest on that one float.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class AbsoluteCornerSize implements s22 {
    public final float size;

    @Override
    public final float a(RectF bounds) {
        // The bounds are ignored, so the same size applies to any rectangle.
        return this.size;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AbsoluteCornerSize)) {
            return false;
        } else {
            AbsoluteCornerSize that = (AbsoluteCornerSize) other;
            return this.size == that.size;
        }
    }

    @Override
    public final int hashCode() {
        Object[] values = new Object[]{this.size};
        return Arrays.hashCode(values);
    }

    @Override
    public final String toString() {
        return this.size + "px";
    }

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }
}
