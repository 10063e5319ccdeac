/*
 * Holds the cursor and spacing values used while filling views into a list layout. nextView hands
 * out the view for currentPosition, either from scrapList or from the recycler, and then moves the
 * cursor. On the scrap path, assignPositionFromView moves the cursor to the nearest remaining
 * scrap item ahead of it.
 */
package unnamed;

import android.view.View;

import java.util.List;

public final class LayoutState {

    public boolean isPreLayout;

    public int offset;

    public int available;

    /**
     * The position of the next item to be displayed
     */
    public int currentPosition;

    /**
     * The cursor moves in the direction indicated by itemDirection.
     */
    public int itemDirection;

    public int layoutDirection;

    public int scrollOffset;

    public int extraSpace;

    public int reservedSpace;

    public int lastDelta;

    /**
     * Views to take items from before asking the recycler, or null to use the recycler.
     */
    public List scrapList;

    public boolean infinite;

    public final View nextView(v42 recycler) {
        List scrapList = this.scrapList;
        if (scrapList != null) {
            for (int i = 0, size = scrapList.size(); i < size; i++) {
                final View view = ((ho8) this.scrapList.get(i)).a;
                final wn8 lp = (wn8) view.getLayoutParams();
                // Entries for which lp.a.g() holds are skipped. The first remaining entry at
                // currentPosition is returned after the cursor jumps to the next nearest scrap
                // entry.
                if (!lp.a.g() && currentPosition == lp.a.b()) {
                    assignPositionFromView(view);
                    return view;
                }
            }
            return null;
        }
        final View view = recycler.f(currentPosition);
        // Only the recycler path steps by itemDirection; the scrap path sets the cursor by search.
        currentPosition += itemDirection;
        return view;
    }

    public final void assignPositionFromView(View ignore) {
        final int size = scrapList.size();
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;

        for (int i = 0; i < size; i++) {
            final View view = ((ho8) scrapList.get(i)).a;
            final wn8 lp = (wn8) view.getLayoutParams();
            if (view == ignore || lp.a.g()) {
                continue;
            }
            // Distance is measured along itemDirection, so entries behind the cursor come out
            // negative and are skipped. For example, cursor 5, direction -1 and entry 3 give a
            // distance of 2.
            final int distance = (lp.a.b() - currentPosition) * itemDirection;
            if (distance < 0 || distance >= closestDistance) {
                continue;
            }
            closestDistance = distance;
            closest = view;
            if (distance == 0) {
                break;
            }
        }
        if (closest == null) {
            // -1 means no scrap entry lies ahead of the cursor.
            currentPosition = -1;
        } else {
            currentPosition = ((wn8) closest.getLayoutParams()).a
                    .b();
        }
    }
    
}
