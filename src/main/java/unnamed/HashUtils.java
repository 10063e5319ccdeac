package unnamed;

public abstract class HashUtils {

    // Murmur3-style mixing of a single hash code
    public static int mixInt(int i) {
        // Casting back to int keeps the low 32 bits, so results wrap like int arithmetic.
        return (int) (Integer.rotateLeft((int) (i * -862048943L), 15) * 461845907L);
    }

    public static int hash(Object value) {
        // null hashes as 0 before mixing.
        return mixInt(value == null ? 0 : value.hashCode());
    }
}
