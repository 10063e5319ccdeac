/*
 * Wraps one int as a value object: equality, hash and string form use only that int, so two
 * TorchMode(1) instances are equal and both print TorchMode(value=1).
 */
package unnamed;

public final class TorchMode {
    public final int value;

    public TorchMode(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TorchMode) {
            return this.value == ((TorchMode) obj).value;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return "TorchMode(value=" + this.value + ')';
    }
}
