/*
 * Records one text edit: its index, the removed and inserted text, two packed cursors, a timestamp
 * and a coalescable flag. The constructor fills defaults from mask bits, rejects an edit with both
 * texts empty and fixes the kind from the text lengths. getOrigin uses the kind and the high 32
 * bits of each cursor to tell which end of a deletion the edit came from.
 */
package unnamed;

public final class TextChange {
    public static final SourceMerger DEFAULT_CONFIG = new SourceMerger(29);

    public final int index;
    public final String preText;
    public final String postText;
    public final long startCursor;
    public final long endCursor;
    public final long timestamp;
    public final boolean coalescable;
    public final ChangeKind kind;

    public TextChange(int index, String preText, String postText, long startCursor, long endCursor, long timestamp, boolean coalescable, int mask) {
        // mask bits select which arguments take their default values
        if ((mask & 0x0020) != 0) timestamp = System.currentTimeMillis();
        if ((mask & 0x0040) != 0) coalescable = true;

        this.index = index;
        this.preText = preText;
        this.postText = postText;
        this.startCursor = startCursor;
        this.endCursor = endCursor;
        this.timestamp = timestamp;
        this.coalescable = coalescable;

        // An edit must remove or insert something; both texts empty fails.
        if (preText.length() == 0 && postText.length() == 0) {
            Requirements.fail("Either pre or post text must not be empty");
            throw null;
        }

        // "" to "a" gives Insert, "ab" to "" gives Delete, and "a" to "b" gives Replace.
        kind = (preText.length() == 0 && postText.length() > 0) ?
            ChangeKind.Insert :
            ((preText.length() > 0 && postText.length() == 0) ? ChangeKind.Delete : ChangeKind.Replace);
    }

    public final Origin getOrigin() {
        ChangeKind kind = this.kind;
        ChangeKind deleteKind = ChangeKind.Delete;
        Origin notByUser = Origin.NotByUser;
        // Only deletions can have a positional origin; other kinds return NotByUser.
        if (kind != deleteKind) {
            return notByUser;
        }

        long endCursor = this.endCursor;
        if (!CursorUtils.isValid(endCursor)) {
            return notByUser;
        }

        long startCursor = this.startCursor;
        if (CursorUtils.isValid(startCursor)) {
            // The high halves are compared: a start of 7 against an end of 3 gives Start, and a
            // start of 3 against an end of 7, or equal halves, gives End.
            return ((int)(startCursor >> 32)) > ((int)(endCursor >> 32)) ? Origin.Start : Origin.End;
        }

        // Reached only when the start cursor is not valid. Inner needs both high halves equal to
        // each other and to index.
        if (((int)(startCursor >> 32)) == ((int)(endCursor >> 32)) &&
            ((int)(startCursor >> 32)) == this.index) {
            return Origin.Inner;
        }

        return notByUser;
    }
}
