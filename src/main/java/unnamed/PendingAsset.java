/*
 * Value object that pairs a media asset Bundle with its path, media type, cursor-reported width,
 * height and orientation, and a flag for missing dimensions. Equality, hashing and the text form
 * all cover all seven fields.
 */
package unnamed;

import android.os.Bundle;

public final class PendingAsset {
    public final Bundle asset;
    public final String path;
    public final int mediaType;
    public final int cursorWidth;
    public final int cursorHeight;
    public final int cursorOrientation;
    public final boolean missingDimensions;

    public PendingAsset(Bundle bundle, String path, int mediaType, int cursorWidth, int cursorHeight, int cursorOrientation, boolean missingDimensions) {
        this.asset = bundle;
        this.path = path;
        this.mediaType = mediaType;
        this.cursorWidth = cursorWidth;
        this.cursorHeight = cursorHeight;
        this.cursorOrientation = cursorOrientation;
        this.missingDimensions = missingDimensions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingAsset)) {
            return false;
        }
        PendingAsset pendingAsset = (PendingAsset) obj;
        // Bundle does not override equals, so two instances match only when they share the same
        // Bundle object. Both asset and path must be non-null, or this throws.
        return this.asset.equals(pendingAsset.asset) && this.path.equals(pendingAsset.path) && this.mediaType == pendingAsset.mediaType && this.cursorWidth == pendingAsset.cursorWidth && this.cursorHeight == pendingAsset.cursorHeight && this.cursorOrientation == pendingAsset.cursorOrientation && this.missingDimensions == pendingAsset.missingDimensions;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order through the mixing helpers with multiplier 31,
        // starting from the Bundle's hash, and adds the Boolean hash of missingDimensions last.
        int hash = ClassBinder.mixString(this.asset.hashCode() * 31, 31, this.path);
        int hash1 = HashHelper.mixInt(this.mediaType, hash, 31);
        int hash2 = HashHelper.mixInt(this.cursorWidth, hash1, 31);
        int hash3 = HashHelper.mixInt(this.cursorHeight, hash2, 31);
        int hash4 = HashHelper.mixInt(this.cursorOrientation, hash3, 31);
        return Boolean.hashCode(this.missingDimensions) + hash4;
    }

    @Override
    public final String toString() {
        // Produces PendingAsset(asset=..., path=..., mediaType=..., cursorWidth=... and so on,
        // closed by a parenthesis.
        StringBuilder builder = new StringBuilder("PendingAsset(asset=");
        builder.append(this.asset);
        builder.append(", path=");
        builder.append(this.path);
        builder.append(", mediaType=");
        BuilderUtils.appendInts(builder, this.mediaType, ", cursorWidth=", this.cursorWidth, ", cursorHeight=");
        BuilderUtils.appendInts(builder, this.cursorHeight, ", cursorOrientation=", this.cursorOrientation, ", missingDimensions=");
        return BuilderUtils.finishWith(builder, this.missingDimensions, ")");
    }
}
