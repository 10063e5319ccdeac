/*
 * Provides a composable content lambda that takes content, composer and a change bitmask, and
 * passes its stored text and field settings plus seven Function2 slots to a decorator. The
 * constructor decides the decorator: the one whose last two parameters are (shape, style) sets
 * kind 1, which selects PlainDecorator, and the one with (style, shape) sets kind 0, which selects
 * ContainerDecorator. Both branches of invoke first settle the content argument's change bits,
 * then either call the decorator or skip the group.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements TriFunction {
    // 0 draws through ContainerDecorator, any other value through PlainDecorator
    public final int kind;
    public final TextSource source;
    public final boolean animated;
    public final boolean enabled;
    public final TextTransform config;
    public final LayerConfig layerConfig;
    public final boolean inverted;
    public final Function2 function1;
    public final Function2 function2;
    public final Function2 function3;
    public final Function2 function4;
    public final Function2 function5;
    public final Function2 function6;
    public final Function2 function7;
    public final FieldStyle style;
    public final FieldShape shape;

    /**
     * Its last two parameters come in the order shape, style, and it builds the kind-1
     * (PlainDecorator) variant.
     */
    public ContentLambda(TextSource source, boolean animated, boolean enabled, TextTransform config, LayerConfig layerConfig, boolean inverted, Function2 function1, Function2 function2, Function2 function3, Function2 function4, Function2 function5, Function2 function6, Function2 function7, FieldShape shape, FieldStyle style) {
        this.kind = 1;
        this.source = source;
        this.animated = animated;
        this.enabled = enabled;
        this.config = config;
        this.layerConfig = layerConfig;
        this.inverted = inverted;
        this.function1 = function1;
        this.function2 = function2;
        this.function3 = function3;
        this.function4 = function4;
        this.function5 = function5;
        this.function6 = function6;
        this.function7 = function7;
        this.shape = shape;
        this.style = style;
    }

    @Override
    public final Object invoke(Object contentArg, Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                Function2 content2 = (Function2) contentArg;
                ComposerScope composer = (ComposerScope) composerArg;
                int _changed = (Integer) changedArg;
                // When bits 1–2 carry no state for content, the composer is asked: 4 means changed
                // and 2 means unchanged.
                if ((_changed & 6) == 0) {
                    _changed |= ((Holder) composer).changed(content2) ? 4 : 2;
                }
                Holder holder = (Holder) composer;
                // Execution is decided from bit 0 and from whether the bits under mask 19 differ
                // from 18. For example, changed 0 with unchanged content becomes 2, and 2 & 19 = 2
                // ≠ 18, so true is passed; changed 16 with unchanged content becomes 18, so false
                // is passed and the group may be skipped.
                if (holder.shouldExecute(_changed & 1, (_changed & 19) != 18)) {
                    // The final argument shifts content's change bits left by three and masks them
                    // to bits 4–6, to match content2's position as the second argument; for
                    // example 4 becomes 32 and 2 becomes 16. A fresh ContainerContent built from
                    // the current fields is wrapped under a fixed key on each run.
                    ContainerDecorator.INSTANCE.decorate(this.source.content.text, content2, this.animated, this.enabled, this.config, this.layerConfig, this.inverted, this.function1, this.function2, this.function3, this.function4, this.function5, this.function6, this.function7, this.style, null, ContentWrappers.wrap(1409265477, new ContainerContent(this.animated, this.inverted, this.layerConfig, this.style, this.shape, 1), holder), holder, (_changed << 3) & 112);
                } else {
                    holder.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                Function2 content2_ = (Function2) contentArg;
                ComposerScope composer_ = (ComposerScope) composerArg;
                int _changed_ = (Integer) changedArg;
                if ((_changed_ & 6) == 0) {
                    _changed_ |= ((Holder) composer_).changed(content2_) ? 4 : 2;
                }
                Holder holder = (Holder) composer_;
                if (holder.shouldExecute(_changed_ & 1, (_changed_ & 19) != 18)) {
                    // Unlike the container path, shape is passed explicitly here and the two
                    // trailing slots are null.
                    PlainDecorator.INSTANCE.decorate(this.source.content.text, content2_, this.animated, this.enabled, this.config, this.layerConfig, this.inverted, this.function1, this.function2, this.function3, this.function4, this.function5, this.function6, this.function7, this.shape, this.style, null, null, holder, (_changed_ << 3) & 112);
                } else {
                    holder.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Its last two parameters come in the order style, shape, and it builds the kind-0
     * (ContainerDecorator) variant.
     */
    public ContentLambda(TextSource source, boolean animated, boolean enabled, TextTransform config, LayerConfig layerConfig, boolean inverted, Function2 function1, Function2 function2, Function2 function3, Function2 function4, Function2 function5, Function2 function6, Function2 function7, FieldStyle style, FieldShape shape) {
        this.kind = 0;
        this.source = source;
        this.animated = animated;
        this.enabled = enabled;
        this.config = config;
        this.layerConfig = layerConfig;
        this.inverted = inverted;
        this.function1 = function1;
        this.function2 = function2;
        this.function3 = function3;
        this.function4 = function4;
        this.function5 = function5;
        this.function6 = function6;
        this.function7 = function7;
        this.style = style;
        this.shape = shape;
    }
}
