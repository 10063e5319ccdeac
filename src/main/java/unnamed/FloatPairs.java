/*
 * Splits number pairs into two parallel float builders, first elements into xValues and second
 * elements into yValues, then validates each through FloatArrays.validate.
 */
package unnamed;

import kotlin.Pair;

public final class FloatPairs {
    public final FloatArrayBuilder xValues;
    public final FloatArrayBuilder yValues;

    static {
        // Class loading builds an instance from the pairs (0, 0) and (0.5, 0.5).
        Pair[] pairs = new Pair[2];
        Float zero = 0.0F;
        pairs[0] = new Pair<>(zero, zero);
        Float half = 0.5F;
        pairs[1] = new Pair<>(half, half);
        new FloatPairs(pairs);
    }

    public FloatPairs(Pair... pairArr) {
        this.xValues = new FloatArrayBuilder(pairArr.length);
        this.yValues = new FloatArrayBuilder(pairArr.length);
        for (Pair pair : pairArr) {
            // A pair element that is not a Number throws ClassCastException.
            this.xValues.add(((Number) pair.x).floatValue());
            this.yValues.add(((Number) pair.y).floatValue());
        }
        FloatArrays.validate(this.xValues);
        FloatArrays.validate(this.yValues);
    }
}
