/*
 * Wraps a regex Matcher and the input it ran on, and exposes the current match's range and a group
 * list built from this object. The groups view is created in the constructor, while the group list
 * waits until getGroups is first called.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;

public final class MatchResultImpl {
    public final MatchGroupsView groupsView;
    public final CharSequence input;
    public MatchGroupList groupList;
    public final Matcher matcher;

    public MatchResultImpl(Matcher matcher, CharSequence input) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.matcher = matcher;
        this.input = input;
        this.groupsView = new MatchGroupsView(0, this);
    }

    public final IntRange getRange() {
        // Reads the matcher's current match bounds; Matcher.start and end throw
        // IllegalStateException when no match is held.
        return MathUtils2.range(this.matcher.start(), this.matcher.end());
    }

    public final List getGroups() {
        // The group list is created lazily on first access.
        if (this.groupList == null) {
            this.groupList = new MatchGroupList(this);
        }
        MatchGroupList matchGroupList = this.groupList;
        Intrinsics.checkNotNull(matchGroupList);
        return matchGroupList;
    }
}
