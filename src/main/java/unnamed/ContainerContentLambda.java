/*
 * Adapts a four-argument composable callback. It decodes the scope and padding slots of the flags,
 * then either passes the stored state, modifier, shape and colors to ub9.f or calls Q. The two
 * stored content lambdas are wrapped through wkd.d before that call.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContainerContentLambda implements hb4 {
    /**
     * All seven fields are set once by the constructor and read on each call to j.
     */
    public final bc9 state;
    public final au6 modifier;
    public final hk9 shape;
    public final cb9 colors;
    public final Function2 styleProvider;
    public final zs1 content;
    public final zs1 extraContent;

    public ContainerContentLambda(bc9 state, au6 modifier, hk9 shape, cb9 colors, Function2 styleProvider, zs1 content, zs1 extraContent) {
        this.state = state;
        this.modifier = modifier;
        this.shape = shape;
        this.colors = colors;
        this.styleProvider = styleProvider;
        this.content = content;
        this.extraContent = extraContent;
    }

    @Override
    public final Object j(Object scopeArg, Object paddingArg, Object composerArg, Object flagsArg) {
        a24 scope = (a24) scopeArg;
        cx7 padding = (cx7) paddingArg;
        ju1 composer = (ju1) composerArg;
        int flags = (Integer) flagsArg;
        int dirty;
        if ((flags & 6) == 0) {
            dirty = (((cd4) composer).f(scope) ? 4 : 2) | flags;
        } else {
            dirty = flags;
        }
        if ((flags & 0x30) == 0) {
            // Bit 0x40 chooses h over f for padding; either result becomes 32 or 16 in the second
            // slot.
            dirty |= ((flags & 0x40) == 0 ? ((cd4) composer).f(padding) : ((cd4) composer).h(padding)) ? 32 : 16;
        }
        boolean shouldCompose = (dirty & 0x93) != 146;
        int changedBit = dirty & 1;
        cd4 composerImpl = (cd4) composer;
        if (composerImpl.N(changedBit, shouldCompose)) {
            zs1 contentLambda = wkd.d(-1695579103, new jb(25, scope, content), composerImpl);
            nj7 insets = xdc.b(0.0F, 3);
            long containerColor = colors.a;
            // The content color is derived from colors.a rather than read from colors, so it
            // follows the container color.
            long contentColor = vp1.b(containerColor, composerImpl);
            Integer noFlags = 0;
            yrb style = (yrb) styleProvider.invoke(composerImpl, noFlags);
            zs1 extraLambda = wkd.d(809264954, new mb(7, colors, extraContent), composerImpl);
            // dirty & 0x70 forwards only padding's slot, since padding is ub9.f's second argument.
            // 0xd80 = 0xc00 | 0x180 sets bits in the third and fourth slots.
            ub9.f(state, padding, contentLambda, insets, modifier, shape, containerColor, contentColor, style, extraLambda, composerImpl, dirty & 0x70 | 0xd80);
        } else {
            composerImpl.Q();
        }
        return Unit.INSTANCE;
    }
}
