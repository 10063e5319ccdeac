/*
 * Captures the arguments for RenderBlocks.render so the call can run later as a two-argument
 * function that takes a composer and change flags.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.Objects;

public final class ComposeRenderBlock implements Function2 {
    public final au6 anchor;
    public final long startOffset;
    public final long endOffset;
    public final int count;
    public final float scale;

    public ComposeRenderBlock(au6 anchor, long startOffset, long endOffset, int count, float scale, int changed) {
        this.anchor = anchor;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.count = count;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        ju1 composerInstance = (ju1) composer;
        Objects.requireNonNull((Integer) changedFlags);
        // The incoming flags are only checked for null; render always receives fbd.d(1) instead.
        int updatedFlags = fbd.d(1);
        RenderBlocks.render(this.anchor, this.startOffset, this.endOffset, this.count, this.scale, composerInstance, updatedFlags);
        return Unit.INSTANCE;
    }
}
