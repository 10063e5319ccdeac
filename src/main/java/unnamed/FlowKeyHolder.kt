/*
 * Ties a fx9 key to vp9 nodes. a() creates a node from the key and b() writes the key into an
 * existing node's A0, while equality and hash follow the key.
 */
package unnamed

internal class FlowKeyHolder(val key: fx9) : fu6<vp9>() {

    override fun a(): vp9 = vp9(key)

    override fun b(node: vp9) {
        node.A0 = key
    }

    override fun equals(other: Any?): Boolean {
        if (other !is FlowKeyHolder) return false
        if (other.key != key) return false

        val constant = s73.y
        return constant.equals(constant)
    }

    override fun hashCode(): Int {
        val keyPart = key.hashCode() * 31
        val firstPart = (-1.0f).hashCode() * 31
        return ((-1.0f).hashCode() + firstPart + keyPart) * 31
    }
}
