/*
 * Scores one text track for selection. The constructor derives every ranking field from the track
 * format, the selection parameters, the audio language and an optional caption language.
 * compareTrack then orders two candidates by those fields. Eligibility is 1 only for a supported
 * track that matches some preference or flag.
 */
package unnamed;

public final class TrackCandidate extends BaseTrack implements Comparable {
    public final boolean supported;
    public final boolean isDefault;
    public final boolean isForced;
    public final int languageIndex;
    public final int languageScore;
    public final int roleFlagsScore;
    public final boolean hasCaptionRoles;
    public final int mimeTypeIndex;
    public final int audioLanguageScore;
    public final int selectionEligibility;

    public TrackCandidate(int rendererIndex, TrackGroupInfo trackGroup, int trackIndex, TextSelectionParameters parameters,
            int support, String audioLanguage, String captionLanguage) {
        super(rendererIndex, trackGroup, trackIndex);
        this.supported = RendererSupport.isSupported(support, false);
        int selectionFlags = format.selectionFlags;
        int ignoredFlags = parameters.ignoredSelectionFlags;
        ImmutableValues preferredLanguages = parameters.preferredLanguages;
        // Ignored flags are masked out first, so bit 1 (default) or bit 2 (forced) counts only
        // when the parameters do not ignore it.
        int activeFlags = selectionFlags & ~ignoredFlags;
        this.isDefault = (activeFlags & 1) != 0;
        this.isForced = (activeFlags & 2) != 0;
        ImmutableValues languages;
        // A caption language overrides the preferred list, and with neither, one empty entry is
        // tried.
        if (captionLanguage != null) {
            languages = ImmutableValues.of(captionLanguage);
        } else if (preferredLanguages.isEmpty()) {
            languages = ImmutableValues.of("");
        } else {
            languages = preferredLanguages;
        }
        int index = 0;
        int score;
        while (true) {
            if (index >= languages.size()) {
                score = 0;
                // With no match the index is Integer.MAX_VALUE and the score is 0. For preferences
                // de then en, a track that matches only en gets index 1.
                index = Integer.MAX_VALUE;
                break;
            }
            score = TrackUtils.languageScore(format, (String) languages.get(index), parameters.matchUndetermined);
            if (score > 0) {
                break;
            }
            index++;
        }
        this.languageIndex = index;
        this.languageScore = score;
        // A caption language swaps the preferred roles for the fixed mask 1088, which
        // hasCaptionRoles also tests.
        int preferredRoleFlags = captionLanguage != null ? 1088 : parameters.preferredRoleFlags;
        int roleFlags = format.roleFlags;
        FormatOrdering ordering = TrackUtils.ordering;
        // An exact non-zero match scores Integer.MAX_VALUE, and otherwise the count of shared bits
        // is used, so preferred 0b110 against 0b010 scores 1.
        this.roleFlagsScore = roleFlags != 0 && roleFlags == preferredRoleFlags
                ? Integer.MAX_VALUE
                : Integer.bitCount(preferredRoleFlags & roleFlags);
        this.hasCaptionRoles = (format.roleFlags & 1088) != 0;
        this.mimeTypeIndex = TrackUtils.mimeTypeIndex(format, parameters.preferredMimeTypes);
        boolean undetermined = TrackUtils.normalizeLanguage(audioLanguage) == null;
        this.audioLanguageScore = TrackUtils.languageScore(format, audioLanguage, undetermined);
        // A preferred-language match always qualifies. Role flags and MIME type qualify only when
        // no preferred languages are set, and a forced track also needs an audio language match.
        boolean selectable = languageScore > 0
                || (preferredLanguages.isEmpty() && roleFlagsScore > 0)
                || (preferredLanguages.isEmpty() && mimeTypeIndex != Integer.MAX_VALUE)
                || isDefault
                || (isForced && audioLanguageScore > 0)
                || parameters.forceSelection;
        this.selectionEligibility = RendererSupport.isSupported(support, parameters.exceedCapabilities) && selectable ? 1 : 0;
    }

    @Override
    public final int getSelectionEligibility() {
        return this.selectionEligibility;
    }

    @Override
    public final boolean isCompatible(BaseTrack track) {
        TrackCandidate trackCandidate = (TrackCandidate) track;
        // Reports every track as incompatible.
        return false;
    }

    public final int compareTrack(TrackCandidate other) {
        ComparatorOrder natural = ComparatorOrder.NATURAL;
        ComparatorOrder reverse = ComparatorOrder.REVERSE;
        // Compares in this order: support, languageIndex under REVERSE, languageScore,
        // roleFlagsScore, mimeTypeIndex under REVERSE, the default flag, the forced flag (under
        // REVERSE when a language matched), then the audio language score.
        ComparisonChain chain = ComparisonChain.a.d(this.supported, other.supported)
                .compare(this.languageIndex, other.languageIndex, reverse)
                .compare(this.languageScore, other.languageScore)
                .compare(this.roleFlagsScore, other.roleFlagsScore)
                .compare(this.mimeTypeIndex, other.mimeTypeIndex, reverse)
                .d(this.isDefault, other.isDefault)
                .compare(this.isForced, other.isForced, this.languageScore != 0 ? reverse : natural)
                .compare(this.audioLanguageScore, other.audioLanguageScore);
        // Caption roles only enter the comparison when no role flags matched.
        if (this.roleFlagsScore == 0) {
            chain = chain.e(this.hasCaptionRoles, other.hasCaptionRoles);
        }
        return chain.result();
    }

    @Override
    public final int compareTo(Object obj) {
        return compareTrack((TrackCandidate) obj);
    }
}
