/*
 * A qa4 task with two modes chosen by the constructor and stored in kind. Kind 0 builds an
 * AudioPlaylist from a source list and keeps only the sources its callback resolves. It queues
 * those sources on the player, prepares it and registers the playlist in the module's map. Kind 1
 * checks an APK at a path step by step and tries to install it, with and without a dex metadata
 * file. It then resolves the ClassMarker with one status string. The owner, input, extra and
 * volume fields are read differently depending on kind.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.media3.exoplayer.ExoPlayer;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.audio.AudioPlaylist;
import expo.modules.audio.AudioSource;
import expo.modules.audio.LoopMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

public final class PlaylistOrInstallTask implements qa4 {
    public final int kind;
    /**
     * Kind 0 uses this as the playlist volume; kind 1 casts it to long and passes it to
     * ApkInstaller.isInstallable.
     */
    public final double volume;
    public final Object owner;
    public final Object extra;
    public final Object input;

    /**
     * Kind 1 setup: owner is the ClassMarker to resolve, input is the APK path and extra is the
     * module whose context is used.
     */
    public PlaylistOrInstallTask(tu6 moduleDefinitionBuilder, ClassMarker classMarker, String str, VoicesUpdateModule voicesUpdateModule, double d) {
        this.kind = 1;
        this.owner = classMarker;
        this.input = str;
        this.extra = voicesUpdateModule;
        this.volume = d;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        // The flag is only overwritten when the install without metadata runs; if the install with
        // metadata succeeds it stays true.
        boolean started = true;
        if (i == 0) {
            n60 audioModule = (n60) this.owner;
            AudioPlaylist audioPlaylist = new AudioPlaylist(audioModule.h(), audioModule.getAppContext(), (List) this.input, this.volume, new PlaylistListener(audioModule.h()));
            audioPlaylist.K0((LoopMode) this.extra);
            audioPlaylist.O0 = new PlaylistCallback(audioModule, 1);
            ExoPlayer exoPlayer = (ExoPlayer) audioPlaylist.X;
            ArrayList arrayList = new ArrayList();
            // Sources for which the callback returns null are dropped, so E0 afterwards lists only
            // resolved sources, in their original order, matching the queued media items.
            for (AudioSource audioSource : (ArrayList<AudioSource>) audioPlaylist.E0) {
                PlaylistCallback playlistCallback = audioPlaylist.O0;
                if (playlistCallback != null) {
                    AudioSourceResult audioSourceResult = (AudioSourceResult) playlistCallback.invoke(audioSource);
                    if (audioSourceResult != null) {
                        arrayList.add(audioSource);
                        ti0 audioPlayer = (ti0) exoPlayer;
                        Objects.requireNonNull(audioPlayer);
                        audioPlayer.x0(MediaItemFactory.create(audioSourceResult));
                    }
                }
            }
            audioPlaylist.E0 = arrayList;
            ((PreparablePlayer) exoPlayer).prepare();
            audioPlaylist.v0 = new PlaylistCallback(audioModule, 2);
            audioPlaylist.x0 = new PlaylistTaskFactory(audioModule, audioPlaylist, 0);
            // The playlist is registered under its r0 key, replacing any earlier entry with the
            // same key.
            audioModule.e.put(audioPlaylist.r0, audioPlaylist);
            return audioPlaylist;
        }
        // Any throwable in the install path ends as "failed" through this fallback.
        Object fallbackStatus = "failed";
        String str = (String) this.input;
        VoicesUpdateModule voicesUpdateModule = (VoicesUpdateModule) this.extra;
        double d = this.volume;
        Object status;
        try {
            File file = new File(str);
            if (!file.exists()) {
                status = "missing";
            } else {
                Object filePattern = VoicesUpdateModule.FILE_NAME_PATTERN;
                Context reactContext = voicesUpdateModule.getReactContext();
                boolean canInstall;
                // Installs are only requested by non-debuggable builds that declare the install permission.
                if ((reactContext.getApplicationInfo().flags & 2) == 0) {
                    Object requestedPermissions;
                    try {
                        requestedPermissions = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(), 4096).requestedPermissions;
                    } catch (Throwable th) {
                        requestedPermissions = new uv8(th);
                    }
                    // If the permission list cannot be read, the failure is treated as having no
                    // permissions, which leads to "not-allowed".
                    String[] strArr = (String[]) (requestedPermissions instanceof uv8 ? null : requestedPermissions);
                    if (strArr != null && ey.h("android.permission.REQUEST_INSTALL_PACKAGES", strArr)) {
                        // Before Android O there is no per-app install toggle to query, so a
                        // declared permission is enough.
                        canInstall = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? true : reactContext.getPackageManager().canRequestPackageInstalls();
                    } else {
                        canInstall = false;
                    }
                } else {
                    canInstall = false;
                }
                if (!canInstall) {
                    status = "not-allowed";
                } else {
                    Context reactContext2 = voicesUpdateModule.getReactContext();
                    Object packageName;
                    try {
                        PackageInfo packageArchiveInfo = reactContext2.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                        packageName = packageArchiveInfo != null ? packageArchiveInfo.packageName : null;
                    } catch (Throwable th) {
                        packageName = new uv8(th);
                    }
                    // The archive's package name must equal this app's own; an unreadable archive
                    // gives null and so "wrong-package".
                    if (!ComposeInternals.areObjectsEqual(packageName instanceof uv8 ? null : packageName, reactContext2.getPackageName())) {
                        status = "wrong-package";
                    } else if (!ApkInstaller.isInstallable(voicesUpdateModule.getReactContext(), file, (long) d)) {
                        status = "not-installable";
                    } else {
                        ReactApplicationContext reactContext3 = voicesUpdateModule.getReactContext();
                        File dexMetadata;
                        // A sibling file named yt3.j(file) plus ".dm" is used only on Android P or
                        // later, when metadata is not disabled, and when it is a non-empty regular
                        // file.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ApkInstaller.skipDexMetadata || !(dexMetadata = new File(file.getParentFile(), yt3.j(file).concat(".dm"))).isFile() || dexMetadata.length() <= 0) {
                            dexMetadata = null;
                        }
                        // If the install with metadata fails, the static skipDexMetadata flag is
                        // set, so this and every later task in the process installs without
                        // metadata.
                        if (dexMetadata == null || !ApkInstaller.install(reactContext3, file, dexMetadata)) {
                            if (dexMetadata != null) {
                                ApkInstaller.skipDexMetadata = true;
                            }
                            started = ApkInstaller.install(reactContext3, file, null);
                        }
                        status = started ? "started" : "failed";
                    }
                }
            }
        } catch (Throwable th) {
            status = new uv8(th);
        }
        ((ClassMarker) this.owner).resolve((String) (!(status instanceof uv8) ? status : fallbackStatus));
        return Unit.INSTANCE;
    }

    /**
     * Kind 0 setup: owner is the audio module, input is the source list and extra is the loop
     * mode.
     */
    public PlaylistOrInstallTask(n60 audioModule, List list, double d, LoopMode loopMode) {
        this.kind = 0;
        this.owner = audioModule;
        this.input = list;
        this.volume = d;
        this.extra = loopMode;
    }
}
