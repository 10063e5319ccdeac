/*
 * Applies ButtonOptions to a media3 PlayerView's control buttons, bottom bar and progress view,
 * and enables or disables scrubbing. It also resolves an activity for the image-picking intent and
 * maps a media type to a MIME filter. Views looked up by id may be absent from the layout, so each
 * lookup that returns null is skipped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.media3.ui.PlayerView;

import expo.modules.video.records.ButtonOptions;

import java.util.Objects;

public abstract class PlayerViewUtils {
    public static final void applyButtonOptions(PlayerView playerView, ButtonOptions buttonOptions, boolean z) {
        Objects.requireNonNull(playerView);
        Objects.requireNonNull(buttonOptions);
        // When z is true, all four navigation buttons are hidden whatever the options say, for
        // example showSeekForward true still hides fast forward.
        playerView.setShowFastForwardButton(!z && buttonOptions.getShowSeekForward());
        playerView.setShowRewindButton(!z && buttonOptions.getShowSeekBackward());
        playerView.setShowPreviousButton(!z && buttonOptions.getShowPrevious());
        playerView.setShowNextButton(!z && buttonOptions.getShowNext());
        // Settings, play/pause and the bottom bar follow the options alone; z has no effect on
        // them.
        boolean showSettings = buttonOptions.getShowSettings();
        ImageButton imageButton = (ImageButton) playerView.findViewById(R.id.exo_settings);
        if (imageButton != null) {
            imageButton.setVisibility(showSettings ? 0 : 8);
        }
        boolean showPlayPause = buttonOptions.getShowPlayPause();
        ImageButton imageButton2 = (ImageButton) playerView.findViewById(R.id.exo_play_pause);
        if (imageButton2 != null) {
            imageButton2.setVisibility(showPlayPause ? 0 : 8);
        }
        boolean showBottomBar = buttonOptions.getShowBottomBar();
        ViewGroup viewGroup = (ViewGroup) playerView.findViewById(R.id.exo_bottom_bar);
        if (viewGroup != null) {
            viewGroup.setVisibility(showBottomBar ? 0 : 8);
        }
        // The progress view follows showBottomBar, so hiding the bottom bar hides it too.
        ScrubberView scrubberView = (ScrubberView) playerView.findViewById(R.id.exo_progress);
        if (scrubberView == null) {
            return;
        }
        scrubberView.setVisibility(showBottomBar ? 0 : 8);
    }

    public static ResolveInfo resolvePickImagesActivity(Context context) {
        // Returns null when no activity can handle the picker action.
        return context.getPackageManager().resolveActivity(new Intent("androidx.activity.result.contract.action.PICK_IMAGES"), 1114112);
    }

    public static final void updateScrubber(PlayerView playerView, boolean z) {
        Objects.requireNonNull(playerView);
        ScrubberView scrubberView = (ScrubberView) playerView.findViewById(R.id.exo_progress);
        // With z true the scrubber gets color 0 and stops taking input; with z false it gets color
        // -1 and is enabled again.
        if (z) {
            if (scrubberView != null) {
                scrubberView.setScrubberColor(0);
            }
            if (scrubberView == null) {
                return;
            }
            scrubberView.setEnabled(false);
            return;
        }
        if (scrubberView != null) {
            scrubberView.setScrubberColor(-1);
        }
        if (scrubberView == null) {
            return;
        }
        scrubberView.setEnabled(true);
    }

    public static String mimeTypeFor(MediaType2 mediaType) {
        if (mediaType instanceof ImageMediaType) {
            return "image/*";
        }
        if (mediaType instanceof VideoMediaType) {
            return "video/*";
        }
        if (mediaType instanceof OtherMediaType) {
            return null;
        }
        s1b.b();
        return null;
    }
}
