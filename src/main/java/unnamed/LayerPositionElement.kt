/*
 * Holds seven layer settings for a LayerPositionNode. create hands them to a new node, and update
 * passes the same values in the same order to an existing node. equals and hashCode both cover all
 * seven settings.
 */
package unnamed

/**
 * Modifier element that creates a [LayerPositionNode] and pushes its settings into it.
 */
internal class LayerPositionElement(
  private val config: LayerConfig?,
  private val source: LayerSource?,
  private val clipEnabled: Boolean,
  private val hoverEnabled: Boolean,
  private val label: String?,
  private val anchor: LayerAnchorSpec?,
  private val placement: LayerPlacement
) : ModifierNodeElement<LayerPositionNode>() {
  override fun create(): LayerPositionNode =
    LayerPositionNode(
      config, source, clipEnabled, hoverEnabled,
      label, anchor, placement
    )

  override fun update(node: LayerPositionNode) =
    node.update(
      config, source, clipEnabled, hoverEnabled,
      label, anchor, placement
    )

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LayerPositionElement) return false
    // placement is compared by identity.
    return config == other.config &&
        source == other.source &&
        clipEnabled == other.clipEnabled &&
        hoverEnabled == other.hoverEnabled &&
        label == other.label &&
        anchor == other.anchor &&
        placement === other.placement
  }

  override fun hashCode(): Int {
    // Each nullable field adds 0 when it is null, and each step multiplies the running value by 31
    // before adding the next field.
    var r = config?.hashCode() ?: 0
    r = 31 * r + (source?.hashCode() ?: 0)
    r = 31 * r + clipEnabled.hashCode()
    r = 31 * r + hoverEnabled.hashCode()
    r = 31 * r + (label?.hashCode() ?: 0)
    r = 31 * r + (anchor?.hashCode() ?: 0)
    // Equal elements hold the very same placement object, so hashing it stays consistent with the
    // identity check in equals.
    r = 31 * r + placement.hashCode()
    return r
  }
}
