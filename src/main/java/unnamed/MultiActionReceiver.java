/*
 * One broadcast receiver class serves many unrelated listeners: the kind fixed at construction
 * selects a branch in onReceive, and target is cast to the type that branch expects. Kind 8, which
 * the single-argument constructor sets, watches the ringer mode. Kind 2 tracks Bluetooth headset
 * connection and SCO audio state, and the other numbered kinds pass the broadcast on to routing,
 * call-screen, media-session or executor objects. Any kind outside 0 to 8 sends an onStop event. A
 * target whose type does not match its kind fails with ClassCastException only when a broadcast
 * arrives, not at construction.
 */
package unnamed;

import android.media.AudioManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import ru.lanrodex.call.IncomingCallActivity;

public final class MultiActionReceiver extends BroadcastReceiver {
    /**
     * Selects the onReceive branch; values 0 to 8 each have a branch and every other value takes
     * the default.
     */
    public final int kind;
    /**
     * Cast in each branch of onReceive; its required type depends on kind, so the two must be
     * chosen together.
     */
    public final Object target;

    public MultiActionReceiver(RingerModeCallback target) {
        super();
        this.kind = 8;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                ExecutorHolder holder = (ExecutorHolder) this.target;
                // The task, tagged 2, is handed to the holder's executor instead of being called
                // directly from the receiver.
                holder.executor.execute(new ExecutorTask(holder, 2));
                break;
            }
            case 1: {
                Reconnector reconnector = (Reconnector) this.target;
                reconnector.reconnect();
                break;
            }
            case 2: {
                BluetoothManagerState manager = (BluetoothManagerState) this.target;
                // While the manager's state is 1, every headset broadcast is ignored, including
                // the final log line.
                if (manager.bluetoothState == 1) {
                    return;
                }
                String action = intent.getAction();
                // Change in connection state of the Headset Profile
                if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                    int intExtra =
                            intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    Log.d("AppRTCBluetoothManager",
                            "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_CONNECTION_STATE_CHANGED, s="
                                    + BluetoothManagerState.headsetStateToString(intExtra) + ", sb=" + this.isInitialStickyBroadcast() + ", BT state: "
                                    + Log2.describeBluetoothState(manager.bluetoothState));
                    // State 2 clears the retry count before refreshing devices, state 0 resets the
                    // manager first, and any other state is only logged.
                    if (intExtra == 2) {
                        manager.connectionAttempts = 0;
                        manager.updateAudioDeviceState();
                    } else if (intExtra == 0) {
                        manager.resetState();
                        manager.updateAudioDeviceState();
                    }
                } else if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
                    // Change in the audio (SCO) connection state of the Headset Profile.
                    int intExtra =
                            intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);
                    Log.d("AppRTCBluetoothManager",
                            "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_AUDIO_STATE_CHANGED, s="
                                    + BluetoothManagerState.headsetStateToString(intExtra) + ", sb=" + this.isInitialStickyBroadcast() + ", BT state: "
                                    + Log2.describeBluetoothState(manager.bluetoothState));
                    // The timeout is cancelled for every connected event, but only state 6
                    // advances to 7 and clears attempts; any other state logs a warning and is
                    // left as it is.
                    if (intExtra == 12) {
                        manager.cancelTimeout();
                        if (manager.bluetoothState == 6) {
                            Log.d(
                                    "AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now connected");
                            manager.bluetoothState = 7;
                            manager.connectionAttempts = 0;
                            manager.updateAudioDeviceState();
                        } else {
                            Log.w("AppRTCBluetoothManager",
                                    "Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
                        }
                    } else if (intExtra == 11) {
                        Log.d(
                                "AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now connecting...");
                    } else if (intExtra == 10) {
                        Log.d(
                                "AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now disconnected");
                        // The sticky broadcast replays the last state when the receiver is
                        // registered, so a stale disconnect must not trigger a device update.
                        if (this.isInitialStickyBroadcast()) {
                            Log.d(
                                    "AppRTCBluetoothManager",
                                    "Ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
                            return;
                        }
                        manager.updateAudioDeviceState();
                    }
                }
                // Reached for every action, including ones that match neither headset action, but
                // not after the early returns above.
                Log.d("AppRTCBluetoothManager", "onReceive done: BT state=".concat(Log2.describeBluetoothState(manager.bluetoothState)));
                break;
            }
            case 3: {
                AudioRoutingTarget routing = (AudioRoutingTarget) this.target;
                // The sticky broadcast delivered on registration is skipped, so routing reacts
                // only to later changes.
                if (!this.isInitialStickyBroadcast()) {
                    List devices = routing.currentDevices();
                    // The resolver gets the intent together with the target's output config, its
                    // current routed device and a fresh device list, and its result goes straight
                    // back to the same target.
                    routing.onRouteChanged(AudioRouteResolver.resolve(context, intent, (AudioOutputConfig) routing.outputConfig, (AudioDeviceInfo) routing.routedDevice, devices));
                }
                break;
            }
            case 4:
                if (intent != null) {
                    ((ReceiverTarget) this.target).handleIntent(intent);
                }
                break;
            case 5: {
                Objects.requireNonNull(context);
                Objects.requireNonNull(intent);
                Handler handler = CallNotifier.handler;
                CallInfo currentCall = CallNotifier.currentCall;
                if (currentCall != null) {
                    IncomingCallActivity incomingCallActivity = (IncomingCallActivity) this.target;
                    // The pending call is bound only when its channel id matches the one this
                    // activity shows; otherwise it is dropped.
                    if (!ComposeInternals.areObjectsEqual(currentCall.channelId, incomingCallActivity.channelId)) {
                        currentCall = null;
                    }
                    if (currentCall != null) {
                        ((IncomingCallActivity) this.target).bindCaller(currentCall);
                    }
                }
                break;
            }
            case 6:
                if (Objects.equals(intent.getAction(), Intent.ACTION_MEDIA_BUTTON)) {
                    KeyEvent event = MediaKeys.getMediaKeyEvent(intent);
                    // Intents with another action or without a media key event are ignored.
                    if (event != null) {
                        ((MediaRouteHolder) ((MediaSessionHolder) ((SessionOwner) this.target).sessionLink.sessionHolder).routeHolder).controller.dispatchMediaButtonEvent(event);
                        break;
                    }
                }
                break;
            case 7: {
                ReceiverManager manager = (ReceiverManager) this.target;
                ((Executor) manager.executor).execute(new CallbackRunnable(15, this, context));
                break;
            }
            case 8: {
                Objects.requireNonNull(context);
                Objects.requireNonNull(intent);
                int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
                // The default is RINGER_MODE_NORMAL, which is 2, so a missing extra never fires
                // the callback; silent and vibrate modes do.
                if (ringerMode != 2) {
                    ((RingerModeCallback) this.target).invoke();
                }
                break;
            }
            default:
                // Kinds outside 0 to 8 end here, and the target must accept an onStop event with
                // an empty bundle.
                Objects.requireNonNull(context);
                Objects.requireNonNull(intent);
                ((EventSender) this.target).sendEvent("onStop", Bundle.EMPTY);
        }
    }

    /**
     * General constructor: pair kind with a target of the type that its branch casts to.
     */
    public MultiActionReceiver(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }
}
