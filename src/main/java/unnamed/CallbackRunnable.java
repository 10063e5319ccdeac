/*
 * Packs one deferred callback into a Runnable so it can be handed to an executor or handler. The
 * kind field picks the branch that run() takes, target is the object acted on, and payload is its
 * argument. Each branch casts both fields to the types it expects, so whoever builds the object
 * must pair a kind with matching objects or run() throws ClassCastException. The branches cover
 * playback metrics reports, media session setup and media button handling, network type detection,
 * remote config refresh, WebRTC peer connection events sent to JavaScript, and camera capture
 * results.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.Surface;

import androidx.media3.session.MediaSessionService;
import androidx.media3.ui.PlayerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.oney.WebRTCModule.PeerConnectionObserver;

import expo.modules.audio.Metadata;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Objects;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;

public final class CallbackRunnable implements Runnable {
    /**
     * Branch selector for run(): values 0 to 28 have their own case, and every other value,
     * negatives included, runs the final capture-result branch.
     */
    public final int kind;
    /**
     * Argument for the chosen branch, such as a metrics event, an Intent, a Context or a Bitmap;
     * its runtime type must match the cast in that branch.
     */
    public final Object payload;
    /**
     * Object the branch acts on, such as a metrics holder, a media session, a peer connection
     * observer or a capture request.
     */
    public final Object target;

    /**
     * Builds a kind 4 callback that runs the given runnable after checking that the session is
     * non-null; only the session and the runnable are stored, not the controller argument.
     */
    public CallbackRunnable(MediaSessionImpl mediaSessionImpl, ControllerInfo controllerInfo, Runnable runnable) {
        this.kind = 4;
        this.target = mediaSessionImpl;
        this.payload = runnable;
    }

    /**
     * General form: nothing is checked here, so a mismatch between kind and the target or payload
     * types only shows up when run() casts them.
     */
    public CallbackRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Exactly one branch runs per call, and every branch returns instead of falling through to the
     * next.
     */
    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            // Kinds 0 to 2 each pass one finished playback record (error event, metrics or state
            // event) to the holder's metrics manager.
            case 0: {
                MetricsHolder metricsHolder = (MetricsHolder) target;
                PlaybackErrorEvent playbackErrorEvent = (PlaybackErrorEvent) payload;
                metricsHolder.metricsManager.reportPlaybackErrorEvent(playbackErrorEvent);
                return;
            }
            case 1: {
                MetricsHolder metricsHolder = (MetricsHolder) target;
                PlaybackMetrics playbackMetrics = (PlaybackMetrics) payload;
                metricsHolder.metricsManager.reportPlaybackMetrics(playbackMetrics);
                return;
            }
            case 2: {
                MetricsHolder metricsHolder = (MetricsHolder) target;
                PlaybackStateEvent playbackStateEvent = (PlaybackStateEvent) payload;
                metricsHolder.metricsManager.reportPlaybackStateEvent(playbackStateEvent);
                return;
            }
            // Installs a new player on the session: the wrapper becomes the current item, and a
            // listener is attached and stored as the session callback before the legacy controller
            // and platform session are updated.
            case 3: {
                final MediaSessionImpl mediaSessionImpl = (MediaSessionImpl) target;
                final PlayerWrapper playerWrapper = (PlayerWrapper) payload;
                LegacySession legacySession = mediaSessionImpl.legacy;
                mediaSessionImpl.currentItem = playerWrapper;
                PlayerListener playerListener = new PlayerListener(mediaSessionImpl, playerWrapper);
                playerWrapper.addListener(playerListener);
                mediaSessionImpl.callback = playerListener;
                try {
                    // A RemoteException from the legacy controller is only logged, so the session
                    // is still activated and its state still rebuilt.
                    legacySession.controller.onPlayerChanged(0, playerWrapper);
                } catch (RemoteException e) {
                    Log.e("MediaSessionImpl", "Exception in using media1 API", e);
                }
                ((SessionHolder) legacySession.holder.impl).session.setActive(true);
                // Takes a full snapshot of the player; each value guarded by isCommandAvailable
                // falls back to a default when that command is missing, e.g. volume becomes 1.0f,
                // buffered percentage 0, the media item MediaItemInfo.EMPTY, and playback
                // parameters, audio attributes and device volume their DEFAULT constants.
                mediaSessionImpl.playbackState = new PlaybackStateCompat(playerWrapper.getState(), 0, playerWrapper.getPosition(), playerWrapper.getBufferedPosition(), playerWrapper.getBufferedPosition(), 0, playerWrapper.getErrorCode(), playerWrapper.getErrorMessage(), playerWrapper.getExtras(), playerWrapper.getRepeatMode(), playerWrapper.getShuffleMode(), 0, playerWrapper.isCommandAvailable(18) ? playerWrapper.getMediaItemAtIndex() : MediaItemInfo.EMPTY, playerWrapper.isCommandAvailable(22) ? playerWrapper.getVolume() : 1.0f, 1.0f, playerWrapper.isCommandAvailable(21) ? playerWrapper.getPlaybackParameters() : PlaybackParameters.DEFAULT, 0, playerWrapper.isCommandAvailable(28) ? playerWrapper.getAudioAttributes() : AudioAttributesInfo.DEFAULT, playerWrapper.getDuration(), playerWrapper.isCommandAvailable(23) ? playerWrapper.getBufferedPercentage() : 0, playerWrapper.getContentBufferedPosition(), playerWrapper.getContentPosition(), 1, playerWrapper.getCurrentPeriodIndex(), playerWrapper.getCurrentTimeline(), playerWrapper.isPlaying(), playerWrapper.getCurrentMetadata(), playerWrapper.getTrackSelector(), playerWrapper.getTrackGroups(), playerWrapper.getVideoSize(), playerWrapper.getDeviceInfo(), playerWrapper.isCommandAvailable(30) ? playerWrapper.getDeviceVolume() : DeviceVolumeInfo.DEFAULT, playerWrapper.getTextCues());
                // Called last, once currentItem, callback and playbackState all refer to the new
                // player.
                mediaSessionImpl.updateSessionState(playerWrapper.getPlaylist());
                return;
            }
            // Runs the wrapped task on whatever thread runs this runnable; if the session is null,
            // requireNonNull throws NullPointerException first and the task never runs.
            case 4: {
                MediaSessionImpl mediaSessionImpl = (MediaSessionImpl) target;
                Runnable runnable = (Runnable) payload;
                Objects.requireNonNull(mediaSessionImpl);
                runnable.run();
                return;
            }
            // Reports the outcome of a custom command future to the caller's ResultReceiver; get()
            // blocks until the future finishes, so this branch must run where waiting is
            // acceptable.
            case 5: {
                CommandFuture commandFuture = (CommandFuture) target;
                ResultReceiver resultReceiver = (ResultReceiver) payload;
                SessionResult sessionResult;
                try {
                    sessionResult = (SessionResult) commandFuture.get();
                    Preconditions.checkNotNull(sessionResult, "SessionResult must not be null");
                } catch (CancellationException e) {
                    // A cancelled command is answered with SessionResult(1) and a failed or
                    // interrupted one with SessionResult(-1), so the receiver is still answered
                    // when the command does not finish normally.
                    Log.i("MediaSessionLegacyStub", "Custom command cancelled", e);
                    sessionResult = new SessionResult(1);
                } catch (ExecutionException | InterruptedException e) {
                    Log.i("MediaSessionLegacyStub", "Custom command failed", e);
                    sessionResult = new SessionResult(-1);
                }
                resultReceiver.send(sessionResult.resultCode, sessionResult.extras);
                return;
            }
            // Handles a media button Intent with the session's current controller; only when there
            // is none is the controller taken from MediaSessionService.c(intent).
            case 6: {
                MediaSessionImpl mediaSessionImpl = (MediaSessionImpl) target;
                Intent intent = (Intent) payload;
                int unused = MediaSessionService.u0;
                ControllerInfo currentController = mediaSessionImpl.getCurrentController();
                if (currentController == null) {
                    currentController = MediaSessionService.c(intent);
                }
                // An intent the session does not handle is logged at warning level and dropped;
                // both paths end the branch with no further work.
                if (!mediaSessionImpl.handleMediaButton(currentController, intent)) {
                    Log.w("MSessionService", "Ignored unrecognized media button intent.");
                    return;
                }
                return;
            }
            // Kinds 7, 10, 12, 13, 24, 26 and 27 simply deliver the payload to a consumer,
            // listener or handler reached through target.
            case 7: {
                Consumer consumer = (Consumer) target;
                ControllerEvent controllerEvent = (ControllerEvent) payload;
                consumer.accept(controllerEvent);
                return;
            }
            case 8:
                MessageQueueThreadImpl.a((SimpleSettableFuture) target, (Callable) payload);
                return;
            // Here the roles are reversed compared with the neighbouring listener cases: payload
            // is the callback, and target is the argument passed to it.
            case 9: {
                ListenerRunnable listenerRunnable = (ListenerRunnable) target;
                ((ListenerCallback) payload).dispatch(listenerRunnable);
                return;
            }
            case 10:
                ((ListenerHolder) target).onMetadata((Metadata) payload);
                return;
            // Releases the Surface first, then the SurfaceTexture; neither can be drawn to after
            // this runs.
            case 11: {
                Surface surface = (Surface) target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) payload;
                surface.release();
                surfaceTexture.release();
                return;
            }
            case 12:
                ((CaptureRequest) target).callback.onResult((ResultHolder) payload);
                return;
            case 13:
                ((UpdateListener) target).onUpdate((UpdateEvent) payload);
                return;
            // Registers a MultiActionReceiver that holds the observer for connectivity change
            // broadcasts; case 15 expects exactly such a receiver as its target, with a
            // NetworkTypeObserver in its target field.
            case 14: {
                NetworkTypeObserver observer = (NetworkTypeObserver) target;
                Context context = (Context) payload;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(new MultiActionReceiver(7, observer), intentFilter);
                return;
            }
            // Works out a network type code from the active network and passes it to the observer
            // taken from the receiver.
            case 15: {
                final MultiActionReceiver multiActionReceiver = (MultiActionReceiver) target;
                Context context = (Context) payload;
                NetworkTypeObserver observer = (NetworkTypeObserver) multiActionReceiver.target;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // Maps the active network to a network type code
                int networkType = 0;
                // With no ConnectivityManager the code stays 0.
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // Once getActiveNetworkInfo() returns without a SecurityException the code
                        // rises from 0 to 1, and it stays 1 when there is no active network or it
                        // is not connected.
                        networkType = 1;
                    } catch (SecurityException unused) {
                        // A SecurityException keeps the code at 0 and skips the type mapping.
                        activeNetworkInfo = null;
                    }
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        // Platform types 0, 4 and 5 are refined by subtype; types 1, 6 and 9 map
                        // directly, and any other type gives 8.
                        switch (activeNetworkInfo.getType()) {
                            case 0:
                            case 4:
                            case 5:
                                // Examples: subtype 13 gives 5, subtype 1 gives 3, subtype 18
                                // gives 2, and an unlisted subtype such as 16 or 19 gives 6.
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    case 18:
                                        networkType = 2;
                                        break;
                                    case 20:
                                        // Subtype 20 gives 9 only on API 29 (Q) and later,
                                        // otherwise 0.
                                        networkType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 9 : 0;
                                        break;
                                    default:
                                        networkType = 6;
                                        break;
                                }
                                break;
                            case 1:
                                networkType = 2;
                                break;
                            case 6:
                                networkType = 5;
                                break;
                            case 9:
                                networkType = 7;
                                break;
                            default:
                                networkType = 8;
                                break;
                        }
                    }
                }
                // On API 31 (S) and later a code of 5 is not reported directly; the branch
                // registers a NetworkTypeCallback for the observer and returns without calling
                // updateNetworkType itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        // A missing TelephonyManager throws NullPointerException here, and the
                        // RuntimeException handler below turns that into a plain report of 5.
                        Objects.requireNonNull(telephonyManager);
                        NetworkTypeCallback telephonyCallback = new NetworkTypeCallback(observer);
                        telephonyManager.registerTelephonyCallback((Executor) observer.executor, telephonyCallback);
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                        return;
                    } catch (RuntimeException unused) {
                        observer.updateNetworkType(5);
                        return;
                    }
                }
                // Every other outcome, including a 5 below API 31, reports the computed code
                // directly, e.g. a connected network of type 1 reports 2.
                observer.updateNetworkType(networkType);
                return;
            }
            // Refreshes one remote config entry when the storage cache says it is due, then
            // records the refresh time in shared preferences.
            case 16: {
                ConfigFetchTask task = (ConfigFetchTask) target;
                FetchParams fetchParams = (FetchParams) payload;
                ObjectBundle bundle = task.bundle;
                StorageCache storageCache = (StorageCache) bundle.third;
                ObjectBundle storage = (ObjectBundle) bundle.second;
                ConfigProvider configProvider = (ConfigProvider) task.provider;
                ConfigState configState = (ConfigState) task.state;
                // When shouldRefresh returns false for this provider and refresh policy, nothing
                // is fetched and no timestamp is written.
                if (storageCache.shouldRefresh(configProvider, configState.refreshPolicy)) {
                    RetrieveStatus status = storage.retrieve(configProvider, fetchParams);
                    // SUCCESS saves and publishes the data, NO_CHANGES goes straight to the
                    // timestamp, and any other status returns without writing a timestamp.
                    switch (status) {
                        case SUCCESS: {
                            com.vk.push.core.remote.config.omicron.storage.a remoteStorage = (com.vk.push.core.remote.config.omicron.storage.a) bundle.first;
                            Data data = (Data) storage.fourth;
                            // The data is read from storage.fourth both before and after the save;
                            // if either read is null, ErrorHelper.error is called and the branch
                            // ends before the result, listener or timestamp are touched.
                            if (data == null) {
                                ErrorHelper.error("Cannot get data if retrieve status is not SUCCESS");
                                return;
                            }
                            remoteStorage.c(configProvider, data);
                            Data storedData = (Data) storage.fourth;
                            if (storedData == null) {
                                ErrorHelper.error("Cannot get data if retrieve status is not SUCCESS");
                                return;
                            }
                            ((AtomicReference) task.result).set(storedData);
                            // The listener is notified only after task.result holds the new data.
                            configState.listener.onConfigUpdated(configProvider);
                            break;
                        }
                        case NO_CHANGES:
                            break;
                        default:
                            return;
                    }
                    Objects.requireNonNull((Clock) bundle.fourth);
                    // The timestamp is wall-clock milliseconds from new Date(), stored under the
                    // provider's own key; apply() writes it asynchronously.
                    Date date = new Date();
                    ((SharedPreferences) storageCache.preferences).edit().putLong(StorageCache.timestampKey(configProvider), date.getTime()).apply();
                }
                return;
            }
            // Cases 17 to 23 each build a WritableMap with a pcId entry and emit it with sendEvent
            // under a fixed event name.
            case 17: {
                PeerConnectionObserver observer = (PeerConnectionObserver) target;
                RtpReceiver rtpReceiver = (RtpReceiver) payload;
                WritableMap params = Arguments.createMap();
                params.putInt("pcId", observer.b);
                // The removed track is identified only by its receiver id.
                params.putString("receiverId", rtpReceiver.id());
                observer.i.sendEvent("peerConnectionOnRemoveTrack", params);
                return;
            }
            case 18: {
                PeerConnectionObserver observer = (PeerConnectionObserver) target;
                DataChannel dataChannel = (DataChannel) payload;
                // A fresh random UUID becomes the key under which the new channel's observer is
                // stored and is also sent as reactTag, so the same string identifies the channel
                // in both places.
                String uuid = UUID.randomUUID().toString();
                DataChannelObserver channelObserver = new DataChannelObserver(observer.i, observer.b, uuid, dataChannel);
                // The observer is stored before registerObserver is called, so it is already
                // recorded when the channel first calls back.
                observer.a.put(uuid, channelObserver);
                dataChannel.registerObserver(channelObserver);
                WritableMap channelInfo = Arguments.createMap();
                channelInfo.putInt("peerConnectionId", observer.b);
                channelInfo.putString("reactTag", uuid);
                channelInfo.putString("label", dataChannel.label());
                channelInfo.putInt("id", dataChannel.id());
                // These channel options are fixed values, not read from the DataChannel: ordered
                // true, -1 for both limits, an empty protocol and negotiated false; only label, id
                // and readyState come from the channel.
                channelInfo.putBoolean("ordered", true);
                channelInfo.putInt("maxPacketLifeTime", -1);
                channelInfo.putInt("maxRetransmits", -1);
                channelInfo.putString("protocol", "");
                channelInfo.putBoolean("negotiated", false);
                channelInfo.putString("readyState", DataChannelObserver.stateString(dataChannel.state()));
                WritableMap params = Arguments.createMap();
                params.putInt("pcId", observer.b);
                params.putMap("dataChannel", channelInfo);
                observer.i.sendEvent("peerConnectionDidOpenDataChannel", params);
                return;
            }
            case 19: {
                PeerConnectionObserver observer = (PeerConnectionObserver) target;
                PeerConnection.IceConnectionState iceConnectionState = (PeerConnection.IceConnectionState) payload;
                WritableMap params = Arguments.createMap();
                params.putInt("pcId", observer.b);
                String stateName;
                // Each state maps to its lowercase name; a state without a case is sent as a null
                // iceConnectionState string.
                switch (iceConnectionState) {
                    case NEW:
                        stateName = "new";
                        break;
                    case CHECKING:
                        stateName = "checking";
                        break;
                    case CONNECTED:
                        stateName = "connected";
                        break;
                    case COMPLETED:
                        stateName = "completed";
                        break;
                    case FAILED:
                        stateName = "failed";
                        break;
                    case DISCONNECTED:
                        stateName = "disconnected";
                        break;
                    case CLOSED:
                        stateName = "closed";
                        break;
                    default:
                        stateName = null;
                        break;
                }
                params.putString("iceConnectionState", stateName);
                observer.i.sendEvent("peerConnectionIceConnectionChanged", params);
                return;
            }
            case 20: {
                PeerConnectionObserver observer = (PeerConnectionObserver) target;
                PeerConnection.IceGatheringState iceGatheringState = (PeerConnection.IceGatheringState) payload;
                WritableMap params = Arguments.createMap();
                params.putInt("pcId", observer.b);
                String stateName;
                switch (iceGatheringState) {
                    case NEW:
                        stateName = "new";
                        break;
                    case GATHERING:
                        stateName = "gathering";
                        break;
                    case COMPLETE:
                        stateName = "complete";
                        break;
                    default:
                        stateName = null;
                        break;
                }
                params.putString("iceGatheringState", stateName);
                // Only the COMPLETE event carries an sdp map, and when there is no local
                // description yet that map is sent empty rather than left out.
                if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                    SessionDescription localDescription = observer.d.getLocalDescription();
                    WritableMap sdpInfo = Arguments.createMap();
                    if (localDescription != null) {
                        sdpInfo.putString("type", localDescription.type.canonicalForm());
                        sdpInfo.putString("sdp", localDescription.description);
                    }
                    params.putMap("sdp", sdpInfo);
                }
                observer.i.sendEvent("peerConnectionIceGatheringChanged", params);
                return;
            }
            case 21: {
                PeerConnectionObserver observer = (PeerConnectionObserver) target;
                PeerConnection.PeerConnectionState peerConnectionState = (PeerConnection.PeerConnectionState) payload;
                WritableMap params = Arguments.createMap();
                params.putInt("pcId", observer.b);
                String stateName;
                switch (peerConnectionState) {
                    case NEW:
                        stateName = "new";
                        break;
                    case CONNECTING:
                        stateName = "connecting";
                        break;
                    case CONNECTED:
                        stateName = "connected";
                        break;
                    case DISCONNECTED:
                        stateName = "disconnected";
                        break;
                    case FAILED:
                        stateName = "failed";
                        break;
                    case CLOSED:
                        stateName = "closed";
                        break;
                    default:
                        stateName = null;
                        break;
                }
                params.putString("connectionState", stateName);
                observer.i.sendEvent("peerConnectionStateChanged", params);
                return;
            }
            case 22: {
                PeerConnectionObserver observer = (PeerConnectionObserver) target;
                IceCandidate iceCandidate = (IceCandidate) payload;
                WritableMap params = Arguments.createMap();
                params.putInt("pcId", observer.b);
                WritableMap candidateInfo = Arguments.createMap();
                // The candidate's sdpMLineIndex, sdpMid and SDP line go under candidate, and every
                // candidate event also carries the current local description, or an empty sdp map
                // when there is none.
                candidateInfo.putInt("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                candidateInfo.putString("sdpMid", iceCandidate.sdpMid);
                candidateInfo.putString("candidate", iceCandidate.sdp);
                params.putMap("candidate", candidateInfo);
                SessionDescription localDescription = observer.d.getLocalDescription();
                WritableMap sdpInfo = Arguments.createMap();
                if (localDescription != null) {
                    sdpInfo.putString("type", localDescription.type.canonicalForm());
                    sdpInfo.putString("sdp", localDescription.description);
                }
                params.putMap("sdp", sdpInfo);
                observer.i.sendEvent("peerConnectionGotICECandidate", params);
                return;
            }
            case 23: {
                PeerConnectionObserver observer = (PeerConnectionObserver) target;
                PeerConnection.SignalingState signalingState = (PeerConnection.SignalingState) payload;
                WritableMap params = Arguments.createMap();
                params.putInt("pcId", observer.b);
                String stateName;
                // Signaling states are sent as hyphenated lowercase names, e.g. HAVE_LOCAL_OFFER
                // becomes have-local-offer; unlisted states give null.
                switch (signalingState) {
                    case STABLE:
                        stateName = "stable";
                        break;
                    case HAVE_LOCAL_OFFER:
                        stateName = "have-local-offer";
                        break;
                    case HAVE_LOCAL_PRANSWER:
                        stateName = "have-local-pranswer";
                        break;
                    case HAVE_REMOTE_OFFER:
                        stateName = "have-remote-offer";
                        break;
                    case HAVE_REMOTE_PRANSWER:
                        stateName = "have-remote-pranswer";
                        break;
                    case CLOSED:
                        stateName = "closed";
                        break;
                    default:
                        stateName = null;
                        break;
                }
                params.putString("signalingState", stateName);
                observer.i.sendEvent("peerConnectionSignalingStateChanged", params);
                return;
            }
            case 24:
                ((EventHandler) target).handle((HandledEvent) payload);
                return;
            case 25:
                PlayerView.a((PlayerView) target, (Bitmap) payload);
                return;
            case 26:
                ((OutputListener) target).onOutput((OutputEvent) payload);
                return;
            case 27:
                ((OutputController) ((ControllerRef) target).controller).outputListener.onOutput((OutputEvent) payload);
                return;
            // Passes a postview Bitmap to the processor's executor in a PostviewTask, unless the
            // capture was aborted, in which case nothing is done with it.
            case 28: {
                Request request = (Request) target;
                Bitmap bitmap = (Bitmap) payload;
                Logger.e("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + request.id);
                CaptureCallback captureCallback = request.callback;
                // Requires the main thread; the aborted flag is read only after this check.
                Threads.checkMainThread();
                if (!captureCallback.aborted) {
                    Processor processor = captureCallback.processor;
                    processor.executor.execute(new PostviewTask(21, processor, bitmap));
                    return;
                }
                return;
            }
            // Delivers the final captured image: when the capture was aborted the image is closed
            // here, and otherwise it goes to a ResultTask on the processor's executor, so on both
            // paths the image leaves this branch.
            default: {
                Request request = (Request) target;
                AutoCloseable autoCloseable = (ImageProxy) payload;
                Logger.e("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + request.id);
                CaptureCallback captureCallback = request.callback;
                Threads.checkMainThread();
                if (captureCallback.aborted) {
                    try {
                        // A failure from close() is rethrown unchanged through sneakyThrow, even
                        // though run() declares no checked exceptions.
                        autoCloseable.close();
                    } catch (Exception e) {
                        throw sneakyThrow(e);
                    }
                    return;
                }
                // The capture future must already be done before the final result arrives;
                // otherwise checkState fails with this message.
                StateChecks.checkState("onImageCaptured() must be called before onFinalResult()", captureCallback.captureHolder.future.isDone());
                // The callback is marked complete before the image is handed to the executor.
                captureCallback.markComplete();
                Processor processor = captureCallback.processor;
                processor.executor.execute(new ResultTask(22, processor, autoCloseable));
                return;
            }
        }
    }

    // Rethrows a checked exception unchanged from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so the original exception object is thrown;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
