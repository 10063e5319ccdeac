/*
 * Adapts a two-argument Kotlin function call into agc.a(activity, scope, fbd.d(1)), where scope is
 * the first argument cast to ju1. Both branches of the kind switch make that same call and return
 * Unit.
 */
package unnamed;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ActivityPermissionAction implements Function2 {
    public final int kind;

    public final Activity activity;

    public ActivityPermissionAction(Activity activity, int k, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int kind = this.kind;
        // A first argument that is not a ju1 fails here with ClassCastException.
        ju1 scope = (ju1) composer;
        switch(kind) {
            case 0: {
                int l = fbd.d(1);
                agc.a(activity, scope, l);
                return Unit.INSTANCE;
            }

            default: {
                int l = fbd.d(1);
                agc.a(activity, scope, l);
                return Unit.INSTANCE;
            }
        }
    }
}
