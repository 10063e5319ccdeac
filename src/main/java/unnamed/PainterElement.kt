/*
 * Describes a painter-drawing Compose modifier. create builds a PainterModifierNode from the
 * element's values, and update copies new values into an existing node. update requests a relayout
 * only when needed, but always requests a redraw. equals and hashCode cover painter, alignment,
 * contentScale, alpha and colorFilter, so elements that match on all of them count as the same.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ModifierNodeElement

internal class PainterElement(val painter: Painter, val alignment: Alignment, val contentScale: ContentScale,
                     val alpha: Float, val colorFilter: ColorFilter?): ModifierNodeElement<PainterModifierNode>() {
    override fun create(): PainterModifierNode {
        val node = PainterModifierNode()
        node.painter = painter
        node.sizeToIntrinsics = true
        node.alignment = alignment
        node.contentScale = contentScale
        node.alpha = alpha
        node.colorFilter = colorFilter
        return node
    }

    override fun update(node: PainterModifierNode) {
        // Relayout is skipped only when the node already sizes to intrinsics and the old and new
        // painters report equal intrinsic sizes. This check must run before node.painter is
        // replaced.
        val applyIntrinsics = node.sizeToIntrinsics && TimeValue.areEqual(node.painter.intrinsicSize, painter.intrinsicSize)
        node.painter = painter
        // sizeToIntrinsics is fixed to true and is left out of equals.
        node.sizeToIntrinsics = true
        node.alignment = alignment
        node.contentScale = contentScale
        node.alpha = alpha
        node.colorFilter = colorFilter
        if (!applyIntrinsics) LayoutInvalidator.invalidateLayout(node)
        DrawInvalidator.invalidateDraw(node)
    }

    /**
     * Alpha is compared with compareTo rather than ==, so NaN equals NaN and 0.0 differs from
     * -0.0.
     */
    override fun equals(other: Any?) = this === other || other is PainterElement && this.painter == other.painter
            && this.alignment == other.alignment && this.contentScale == other.contentScale && this.alpha.compareTo(other.alpha) == 0
            && this.colorFilter == other.colorFilter

    override fun hashCode() = ClassBinder.hashFloat(this.alpha, (this.contentScale.hashCode() + (this.alignment.hashCode() + ClassBinder.hashCombine(this.painter.hashCode() * 31, 31, true)) * 31) * 31, 31) + (this.colorFilter?.hashCode() ?: 0)

    override fun toString() = "PainterElement(painter=$painter, sizeToIntrinsics=true, alignment=$alignment, contentScale=$contentScale, alpha=$alpha, colorFilter=$colorFilter)"
}
