/*
 * Carries a weight and a fill flag into a ct5 node: create and update copy both values. Equality
 * and hashing use exactly these two fields, so an equal element skips the update.
 */
package unnamed

class WeightElement(
    val fill: Boolean,
    val weight: Float,
) : ModifierNodeElement<ct5>() {
    override fun create(): ct5 = ct5().also {
        it.z0 = weight
        it.A0 = fill
    }

    override fun update(node: ct5) {
        node.z0 = weight
        node.A0 = fill
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherElement = other as? WeightElement ?: return false
        return weight == otherElement.weight && fill == otherElement.fill
    }

    override fun hashCode(): Int = weight.hashCode() * 31 + fill.hashCode()
}
