/*
 * Passes a boolean flag to one of three static VideoView methods for the stored view: kind 0 calls
 * f, kind 1 calls d, and any other kind calls g.
 */
package unnamed;

import expo.modules.video.VideoView;

public final class VideoFlagListener implements VideoFlagCallback {
    public final int kind;
    public final VideoView view;

    public VideoFlagListener(VideoView videoView, int kind) {
        this.kind = kind;
        this.view = videoView;
    }

    @Override
    public final void setVideoFlag(boolean flag) {
        switch (this.kind) {
            case 0:
                VideoView.f(this.view, flag);
                break;
            case 1:
                VideoView.d(this.view, flag);
                break;
            default:
                VideoView.g(this.view, flag);
                break;
        }
    }
}
