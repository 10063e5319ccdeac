/*
 * Immutable pair of a capture rate and an encode rate with value semantics. equals, hashCode and
 * toString all derive from just these two ints, so equal pairs can stand in for each other as map
 * or set keys.
 */
package unnamed;

public final class CaptureEncodeRates {
    public final int captureRate;
    public final int encodeRate;

    public CaptureEncodeRates(int captureRate, int encodeRate) {
        this.captureRate = captureRate;
        this.encodeRate = encodeRate;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof CaptureEncodeRates)) {
                return false;
            }
            CaptureEncodeRates captureEncodeRates = (CaptureEncodeRates) other;
            if (this.captureRate != captureEncodeRates.captureRate) {
                return false;
            }
            if (this.encodeRate != captureEncodeRates.encodeRate) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so rates 30 and 15 hash to 30*31+15 = 945,
        // while the swapped pair 15 and 30 hashes to 15*31+30 = 495.
        return (Integer.hashCode(this.captureRate) * 31) + Integer.hashCode(this.encodeRate);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CaptureEncodeRates(captureRate=");
        sb.append(this.captureRate);
        sb.append(", encodeRate=");
        sb.append(this.encodeRate);
        sb.append(')');
        return sb.toString();
    }
}
