package unnamed

internal class CallbackElement(
    val callback: (Any?) -> Unit
) : ModifierNodeElement<cp0>() {
    override fun create(): cp0 {
        return cp0(callback)
    }

    override fun update(node: cp0) {
        node.z0 = callback
        // Push the new callback to the coordinator only while the node is attached.
        if (node.x.y0) {
            zpd.f(node, 2).G0?.B1(true, callback)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallbackElement) return false
        // Identity comparison means a new lambda instance counts as a change and triggers update.
        return callback === other.callback
    }

    override fun hashCode(): Int = callback.hashCode()
}
