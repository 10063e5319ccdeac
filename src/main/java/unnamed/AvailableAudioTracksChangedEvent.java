/*
 * Carries the new and previous audio-track lists of a video change as a u4d event. The constructor
 * stores both lists and builds the payload from them; c() returns that payload and d() returns the
 * event name string. Equality, hashing and the string form depend only on the two lists.
 */
package unnamed;

import expo.modules.video.records.AvailableAudioTracksChangedEventPayload;
import expo.modules.video.records.VideoEventPayload;

import java.util.ArrayList;
import java.util.List;

public final class AvailableAudioTracksChangedEvent extends u4d {

    public final List availableAudioTracks;

    public final ArrayList oldAvailableAudioTracks;

    public final AvailableAudioTracksChangedEventPayload payload;

    @Override
    public final VideoEventPayload c() {
        return payload;
    }

    public AvailableAudioTracksChangedEvent(ArrayList availableAudioTracks, ArrayList oldAvailableAudioTracks) {
        super();

        this.availableAudioTracks = availableAudioTracks;

        this.oldAvailableAudioTracks = oldAvailableAudioTracks;

        // Built once here, so each c() call returns the same payload object.
        this.payload = new AvailableAudioTracksChangedEventPayload((List) availableAudioTracks, (List) oldAvailableAudioTracks);
    }

    @Override
    public final String d() {
        return "availableAudioTracksChange";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        boolean typeA = o instanceof AvailableAudioTracksChangedEvent;

        if(typeA) {
            AvailableAudioTracksChangedEvent other = (AvailableAudioTracksChangedEvent) o;

            // The current lists are compared through nb5.f and the previous ones with equals, and
            // both must match.
            if (nb5.f(this.availableAudioTracks, other.availableAudioTracks) && this.oldAvailableAudioTracks.equals(other.oldAvailableAudioTracks)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        List tracks = this.availableAudioTracks;
        ArrayList oldTracks = this.oldAvailableAudioTracks;

        int j = 31;

        // Example: list hashes 2 and 5 give 31 * 2 + 5 = 67.
        return j * tracks.hashCode() + oldTracks.hashCode();
    }

    @Override
    public final String toString() {
        List tracks = this.availableAudioTracks;
        ArrayList oldTracks = this.oldAvailableAudioTracks;

        String now = "AvailableAudioTracksChanged(availableAudioTracks=" + tracks + ", oldAvailableAudioTracks=" + oldTracks + ")";

        return now;
    }


}
