/*
 * Immutable snapshot of a playback position: item and period indices, media item, playback and
 * content positions in milliseconds, ad group and ad indices, and opaque period and ad uids.
 * fromBundle and toBundle convert to and from a Bundle keyed by short strings, leaving out default
 * values from version 3 on. filtered yields a reduced copy, and equals and hashCode cover every
 * field.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class PositionInfo {

    /**
     * An adGroupIndex or adIndex of -1 marks no ad: toString then omits the ad part, and toBundle
     * omits the key.
     */
    public final int adGroupIndex;
    public final int adIndex;
    public final Object adUid;
    public final long contentPositionMs;
    public final rh6 mediaItem;
    public final int mediaItemIndex;
    public final Object periodUid;
    public final int periodIndex;
    public final long positionMs;

    public PositionInfo(Object periodUid, int mediaItemIndex, rh6 mediaItem, Object adUid, int periodIndex, long positionMs, long contentPositionMs, int adGroupIndex, int adIndex) {
        // Both index checks pass through g6d.e; fromBundle clamps its indices so that they satisfy
        // them.
        g6d.e(mediaItemIndex >= 0);
        g6d.e(periodIndex >= 0);
        this.periodUid = periodUid;
        this.mediaItemIndex = mediaItemIndex;
        this.mediaItem = mediaItem;
        this.adUid = adUid;
        this.periodIndex = periodIndex;
        this.positionMs = positionMs;
        this.contentPositionMs = contentPositionMs;
        this.adGroupIndex = adGroupIndex;
        this.adIndex = adIndex;
    }

    public static PositionInfo fromBundle(int version, Bundle bundle) {
        // Missing keys read as 0, and negative stored values clamp to 0, e.g. -3 becomes 0.
        int mediaItemIndex = Math.max(0, bundle.getInt(FIELD_MEDIA_ITEM_INDEX, 0));
        Bundle mediaItemBundle = bundle.getBundle(FIELD_MEDIA_ITEM);
        // A missing nested bundle leaves mediaItem null; otherwise rh6.a decodes it with the same
        // version.
        rh6 mediaItem = mediaItemBundle == null ? null : rh6.a(version, mediaItemBundle);
        int periodIndex = Math.max(0, bundle.getInt(FIELD_PERIOD_INDEX, 0));
        long positionMs = bundle.getLong(FIELD_POSITION_MS, 0L);
        long contentPositionMs = bundle.getLong(FIELD_CONTENT_POSITION_MS, 0L);
        // Ad keys default to -1, matching toBundle, which writes them only when they differ from
        // -1.
        int adGroupIndex = bundle.getInt(FIELD_AD_GROUP_INDEX, -1);
        int adIndex = bundle.getInt(FIELD_AD_INDEX, -1);
        // Uids are not stored in a bundle, so both come back null; since equals compares uids, a
        // round trip of a position that had uids is not equal to the original.
        return new PositionInfo(null, mediaItemIndex, mediaItem, null, periodIndex, positionMs, contentPositionMs, adGroupIndex, adIndex);
    }

    // Compares all fields except the period and ad uids.
    public final boolean hasSamePosition(PositionInfo other) {
        return mediaItemIndex == other.mediaItemIndex && periodIndex == other.periodIndex && positionMs == other.positionMs && contentPositionMs == other.contentPositionMs && adGroupIndex == other.adGroupIndex && adIndex == other.adIndex && Objects.equals(mediaItem, other.mediaItem);
    }

    /**
     * keepIndices controls the two indices, which become 0 when dropped. keepMediaItem controls
     * the item, both positions and the ad indices, which become null, 0 or -1 when dropped. Uids
     * are always kept, and with both flags true the same instance comes back. Example:
     * filtered(false, true) keeps indices 2 and 1 but gives a null item, positions 0 and ad
     * indices -1.
     */
    public final PositionInfo filtered(boolean keepMediaItem, boolean keepIndices) {
        if (keepMediaItem && keepIndices) {
            return this;
        }
        int mediaItemIndex = keepIndices ? this.mediaItemIndex : 0;
        rh6 mediaItem = keepMediaItem ? this.mediaItem : null;
        int periodIndex = keepIndices ? this.periodIndex : 0;
        long positionMs = keepMediaItem ? this.positionMs : 0L;
        long contentPositionMs = keepMediaItem ? this.contentPositionMs : 0L;
        int adGroupIndex = keepMediaItem ? this.adGroupIndex : -1;
        int adIndex = keepMediaItem ? this.adIndex : -1;
        return new PositionInfo(this.periodUid, mediaItemIndex, mediaItem, this.adUid, periodIndex, positionMs, contentPositionMs, adGroupIndex, adIndex);
    }

    public final Bundle toBundle(int version) {
        Bundle bundle = new Bundle();
        int mediaItemIndex = this.mediaItemIndex;
        // Below version 3 each of the four numeric fields is written. From version 3 a zero is
        // skipped, because fromBundle reads a missing key as 0. Example: index 0 writes no key at
        // version 3 and writes 0 at version 2.
        if (version < 3 || mediaItemIndex != 0) {
            bundle.putInt(FIELD_MEDIA_ITEM_INDEX, mediaItemIndex);
        }

        rh6 mediaItem = this.mediaItem;
        if (mediaItem != null) {
            Bundle mediaItemBundle = mediaItem.c(version, false);
            bundle.putBundle(FIELD_MEDIA_ITEM, mediaItemBundle);
        }

        int periodIndex = this.periodIndex;
        if (version < 3 || periodIndex != 0) {
            bundle.putInt(FIELD_PERIOD_INDEX, periodIndex);
        }

        long positionMs = this.positionMs;
        if (version < 3 || positionMs != 0) {
            bundle.putLong(FIELD_POSITION_MS, positionMs);
        }

        long contentPositionMs = this.contentPositionMs;
        if (version < 3 || contentPositionMs != 0) {
            bundle.putLong(FIELD_CONTENT_POSITION_MS, contentPositionMs);
        }

        int adGroupIndex = this.adGroupIndex;
        // Ad indices are skipped at -1 for every version.
        if (adGroupIndex != -1) {
            bundle.putInt(FIELD_AD_GROUP_INDEX, adGroupIndex);
        }

        int adIndex = this.adIndex;
        if (adIndex != -1) {
            bundle.putInt(FIELD_AD_INDEX, adIndex);
        }

        return bundle;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (PositionInfo.class != o.getClass()) {
            return false;
        }

        PositionInfo other = (PositionInfo) o;
        boolean includesPosition = hasSamePosition(other);
        if (!includesPosition) {
            return false;
        }

        if (!Objects.equals(periodUid, other.periodUid) || !Objects.equals(adUid, other.adUid)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes every field that equals compares, so equal objects hash alike.
        return Objects.hash(
                periodUid,
                mediaItemIndex,
                mediaItem,
                adUid,
                periodIndex,
                positionMs,
                contentPositionMs,
                adGroupIndex,
                adIndex);
    }

    @Override
    public final String toString() {
        // Example: indices 1 and 0 at 500 ms give mediaItem=1, period=0, pos=500. The content
        // position and the ad part follow only when adGroupIndex is not -1.
        String ret = "mediaItem="
                + mediaItemIndex
                + ", period="
                + periodIndex
                + ", pos="
                + positionMs;
        int adGroupIndex = this.adGroupIndex;
        if (adGroupIndex == -1) {
            return ret;
        }

        return ret + ", contentPos="
                + contentPositionMs
                + ", adGroup="
                + adGroupIndex
                + ", ad="
                + adIndex;
    }

    // Bundle keys.
    public static final String FIELD_MEDIA_ITEM_INDEX;
    public static final String FIELD_MEDIA_ITEM;
    public static final String FIELD_PERIOD_INDEX;
    public static final String FIELD_POSITION_MS;
    public static final String FIELD_CONTENT_POSITION_MS;
    public static final String FIELD_AD_GROUP_INDEX;
    public static final String FIELD_AD_INDEX;

    static {
        String prefix = v8b.a;

        // Keys are the base-36 digits 0 to 6, one per field.
        FIELD_MEDIA_ITEM_INDEX = Integer.toString(0, 36);
        FIELD_MEDIA_ITEM = Integer.toString(1, 36);
        FIELD_PERIOD_INDEX = Integer.toString(2, 36);
        FIELD_POSITION_MS = Integer.toString(3, 36);
        FIELD_CONTENT_POSITION_MS = Integer.toString(4, 36);
        FIELD_AD_GROUP_INDEX = Integer.toString(5, 36);
        FIELD_AD_INDEX = Integer.toString(6, 36);
    }
}
