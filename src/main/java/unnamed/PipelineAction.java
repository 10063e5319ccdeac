/*
 * Captures a fixed set of arguments and, when invoked with a ju1 scope, forwards them with
 * fbd.d(1) to one of two w8c entry points. Kind 0 casts primary to lx and secondary to bc and
 * calls w8c.a. Every other kind casts them to jx and cc and calls w8c.b. Both paths return Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PipelineAction implements Function2 {
    public final int kind;

    public final au6 owner;
    public final nx5 host;
    public final lj7 state;
    public final Object primary;
    public final Object secondary;
    public final ox3 options;
    public final boolean enabled;
    public final hh handler;
    public final Function1 callback;
    public final int mode;

    public PipelineAction(au6 owner, nx5 host, lj7 state, Object primary, Object secondary, ox3 options, boolean enabled, hh handler, Function1 callback, int k, int mode, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.host = host;
        this.state = state;
        this.primary = primary;
        this.secondary = secondary;
        this.options = options;
        this.enabled = enabled;
        this.handler = handler;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The casts of primary, secondary and composer throw ClassCastException when the stored
        // values do not match the chosen kind, so kind must agree with the argument types given at
        // construction.
        switch(this.kind) {
            case 0: {
                lx svc = (lx) this.primary;
                bc module = (bc) this.secondary;
                ju1 scope = (ju1) composer;
                int l = fbd.d(1);

                // mode is passed last, after the scope and the fbd.d(1) value.
                w8c.a(this.owner, this.host, this.state, svc, module, this.options, this.enabled, this.handler, this.callback, scope, l, this.mode);

                return Unit.INSTANCE;
            }

            default: {
                jx svc = (jx) this.primary;
                cc module = (cc) this.secondary;
                ju1 scope = (ju1) composer;
                int l = fbd.d(1);

                w8c.b(this.owner, this.host, this.state, svc, module, this.options, this.enabled, this.handler, this.callback, scope, l, this.mode);
                return Unit.INSTANCE;
            }
        }
    }
}
