/*
 * Records the duration passed to each five-argument startScroll call in a public field, then
 * starts the scroll as usual.
 */
package unnamed;

import android.content.Context;
import android.widget.OverScroller;

public final class DurationOverScroller extends OverScroller {
    /**
     * Stays 0 until the first five-argument startScroll call; scrolls started through other
     * overloads leave it unchanged.
     */
    public int duration;

    public DurationOverScroller(Context context) {
        super(context);
    }

    @Override // android.widget.OverScroller
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.duration = duration;
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
