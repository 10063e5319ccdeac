/*
 * Parcelable record of a grid's size, column widths, row heights, three flags and an item list;
 * writeToParcel's order fixes the layout that any reader must follow.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SavedState implements Parcelable {

    public static final Parcelable.Creator<SavedState> CREATOR = new IndexedParcelCreator(13);

    public int width;

    public int height;

    public int columnCount;

    public int[] columnWidths;

    public int rowCount;

    public int[] rowHeights;

    public boolean flagOne;

    public boolean flagTwo;

    public boolean flagThree;

    public ArrayList items;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeInt(columnCount);
        // The array follows only when the count is above 0, so a reader must read the count first
        // and skip the array when it is 0.
        if (columnCount > 0) dest.writeIntArray(columnWidths);

        dest.writeInt(rowCount);
        if (rowCount > 0) dest.writeIntArray(rowHeights);

        // Booleans are written as int 1 or 0.
        dest.writeInt(flagOne ? 1 : 0);
        dest.writeInt(flagTwo ? 1 : 0);
        dest.writeInt(flagThree ? 1 : 0);

        dest.writeList(items);
    }
}
