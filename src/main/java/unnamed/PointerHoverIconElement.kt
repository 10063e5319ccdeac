/*
 * Gives a PointerHoverIconNode its icon, with overrideDescendants fixed to false. Only the icon
 * takes part in equals, while hashCode and toString also fold in the constant false.
 */
package unnamed

internal data class PointerHoverIconElement(
    val icon: PointerIcon,
) : ModifierNodeElement<PointerHoverIconNode>() {
    override fun create(): PointerHoverIconNode =
        PointerHoverIconNode(icon = icon, overrideDescendants = false)

    override fun update(node: PointerHoverIconNode) {
        // An equal icon skips both the write and the redisplay, so recomposing with the same icon
        // leaves the node untouched.
        if (node.icon != icon) {
            node.icon = icon
            // Only a hovered node shows the new icon right away.
            if (node.cursorInBounds) {
                node.displayIcon()
            }
        }
    }

    override fun hashCode(): Int {
        var result = icon.hashCode()
        result = 31 * result + false.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PointerHoverIconElement) return false

        if (icon != other.icon) return false

        return true
    }

    override fun toString(): String =
        "PointerHoverIconModifierElement(icon=$icon, overrideDescendants=false)"
}
