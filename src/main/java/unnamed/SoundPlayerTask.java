/*
 * Plays one sound from a URI on a new MediaPlayer, limited to eight players at once through the
 * shared pool. Preparation is asynchronous, and the completion and error listeners share one
 * cleanup with the failure path.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.Set;

import kotlin.Unit;

public final class SoundPlayerTask implements Runnable {
    public final Context context;
    public final String uri;
    public final float volume;

    public SoundPlayerTask(final Context context, final String uri, final float volume) {
        this.context = context;
        this.uri = uri;
        this.volume = volume;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String uri = this.uri;
        float volume = this.volume;

        Set players = PlayerPool.players;
        // At eight or more players the request is dropped without playing or logging; a new player
        // joins the pool before setup, so it counts toward the limit while it is still preparing.
        if(players.size() < 8) {
            MediaPlayer player = new MediaPlayer();
            players.add(player);
            Cleanup cleanup = new Cleanup(15, player);

            Object r;
            try {
                AudioAttributes audioAttrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                player.setAudioAttributes(audioAttrs);

                Context appCtx = context.getApplicationContext();
                Uri sound = Uri.parse(uri);
                player.setDataSource(appCtx, sound);

                // Out-of-range volumes are clamped, for example 1.5 to 1.0 and -0.2 to 0.0, and
                // the same level is used for both channels.
                float level = MathUtil.clamp(volume, 0.0F, 1.0F);
                player.setVolume(level, level);

                player.setOnPreparedListener(new PreparedListener());
                player.setOnCompletionListener(new CompletionListener(cleanup));
                player.setOnErrorListener(new ErrorListener(cleanup));
                player.prepareAsync();

                r = Unit.INSTANCE;
            } catch(Throwable th) {
                r = new FailedResult(th);
            }

            Throwable exception = Results.exceptionOf(r);
            if(exception != null) {
                Log.w("VoicesCall", "звук не сыграл", exception);
                // If any setup step threw, the exception is logged and the shared cleanup runs at
                // once for that player.
                cleanup.invoke();
            }
        }
    }
}
