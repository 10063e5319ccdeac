/*
 * A CoordinatorLayout behavior that lays out its child, then stores the child's laid-out top and
 * left in a ViewOffsetHelper it creates on first layout and reapplies the offset. An offset put in
 * pendingOffset before that is applied on the next layout pass and then cleared.
 */
package unnamed;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewOffsetBehavior extends CoordinatorBehavior {
    public ViewOffsetHelper offsetHelper;
    public int pendingOffset = 0;

    public ViewOffsetBehavior() {
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Layout runs first so that getTop and getLeft below read the new position.
        this.layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffsetHelper(child);
        }

        ViewOffsetHelper helper = this.offsetHelper;
        View view = helper.view;
        helper.layoutTop = view.getTop();
        helper.layoutLeft = view.getLeft();
        this.offsetHelper.onViewLayout();
        // Zero means nothing is pending; resetting after applying keeps later layouts from
        // applying it again.
        if (this.pendingOffset != 0) {
            this.offsetHelper.setTopAndBottomOffset(this.pendingOffset);
            this.pendingOffset = 0;
        }

        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.q(child, layoutDirection);
    }

    public final int getOffset() {
        ViewOffsetHelper helper = this.offsetHelper;
        // Before the first layout no helper exists, so 0 is reported.
        return helper != null ? helper.offset : 0;
    }

    public ViewOffsetBehavior(int unused) {
    }
}
