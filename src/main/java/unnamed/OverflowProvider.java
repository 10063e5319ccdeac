/*
 * Reads an overflow string, reads an inset rectangle and sets its four sides.
 */
package unnamed;

import android.graphics.Rect;

public interface OverflowProvider {
    String getOverflow();

    Rect getOverflowInset();

    void setOverflowInset(int overflowLeft, int overflowTop, int overflowRight, int overflowBottom);
}
