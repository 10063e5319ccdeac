/*
 * Base for a coroutine that is both a job and a continuation. The constructor attaches it to the
 * parent job found in the given context, then stores that context with itself added. p0 starts a
 * block in one of several modes chosen by the ordinal of m32. Results arrive through resumeWith,
 * which wraps a failure in an xr1 state before handing it to X. b0 later splits a state into the
 * n0 hook for failures or the o0 hook for values; subclasses may override both, and both are empty
 * here.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.Objects;

public abstract class AbstractCoroutine extends ig5 implements k02, j32 {

    public final z22 context;

    public AbstractCoroutine(z22 parentContext, boolean active) {
        super(active);
        // The parent job is read under the bm4.s0 key and passed to S before context is built.
        this.S((sf5) parentContext.get(bm4.s0));
        this.context = parentContext.plus(this);
    }

    @Override
    public final String B() {
        return this.getClass().getSimpleName().concat(" was cancelled");
    }

    @Override
    public final void R(ui0 exception) {
        hnd.a(this.context, exception);
    }

    @Override
    public final void b0(Object state) {
        if (state instanceof xr1) {
            xr1 exceptional = (xr1) state;
            // handled is true only when xr1.b reads 1 for this exceptional state.
            this.n0(exceptional.a, xr1.b.get(exceptional) == 1);
        } else {
            this.o0(state);
        }
    }

    @Override
    public final z22 getContext() {
        return this.context;
    }

    @Override
    public final z22 j() {
        return this.context;
    }

    public void n0(Throwable cause, boolean handled) {
    }

    public void o0(Object value) {
    }

    public final void p0(m32 start, AbstractCoroutine receiver, Function2 block) {
        int ordinal = start.ordinal();
        // Ordinal 0 creates and starts the block with failures guarded, 1 does nothing, 2 creates
        // and resumes without a guard, and 3 runs the block directly on the current thread. Any
        // other ordinal reaches s1b.b().
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        s1b.b();
                        return;
                    }
                    Object result;
                    try {
                        z22 coroutineContext = this.context;
                        // fyc.e installs this context and returns the previous value, which the
                        // finally block restores even when the block throws.
                        Object previous = fyc.e(coroutineContext, null);
                        try {
                            if (!(block instanceof ph0)) {
                                result = vr0.c(block, receiver, this);
                            } else {
                                j0b.d(2, block);
                                result = block.invoke(receiver, this);
                            }
                        } finally {
                            fyc.c(coroutineContext, previous);
                        }
                    } catch (Throwable e) {
                        this.resumeWith(rdd.c(e instanceof mx2 ? ((mx2) e).x : e));
                        return;
                    }
                    // A suspended block resumes nothing here; its result arrives later through
                    // resumeWith.
                    if (result != k32.COROUTINE_SUSPENDED) {
                        this.resumeWith(result);
                        return;
                    }
                } else {
                    Objects.requireNonNull(block);
                    vr0.b(vr0.a(receiver, this, block)).resumeWith(Unit.INSTANCE);
                }
            }
            return;
        }
        try {
            bac.d(vr0.b(vr0.a(receiver, this, block)), Unit.INSTANCE);
        } catch (Throwable e) {
            Throwable cause = e;
            if (cause instanceof mx2) {
                cause = ((mx2) cause).x;
            }
            this.resumeWith(rdd.c(cause));
            throw sneakyThrow(cause);
        }
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable exception = xv8.a(result);
        Object state = result;
        if (exception != null) {
            state = new xr1(exception, false);
        }

        // t runs only when X returns something other than ccc.b.
        Object outcome = this.X(state);
        if (outcome != ccc.b) {
            this.t(outcome);
        }

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
