/*
 * Picks the hsb delegate once, by platform level: API 30 and up wraps cg7.k(type, interpolator,
 * durationMs) in gsb, and older levels give the same three values to dsb.
 */
package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;

public final class AnimationCompat {
    public hsb delegate;

    public AnimationCompat(int type, Interpolator interpolator, long durationMs) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            hsb delegate = new gsb(cg7.k(type, interpolator, durationMs));

            this.delegate = delegate;
        } else {

            hsb delegate = new dsb(type, interpolator, durationMs);

            this.delegate = delegate;
        }
    }
}
