/*
 * Routes incoming push messages. A call push that CallNotificationHandler handles goes no further.
 * When b() of the message returns null, the message is serialized to a Bundle and run through the
 * Expo task-manager tasks; anything else falls to the default Expo handling.
 */
package ru.lanrodex.call;

import expo.modules.notifications.notifications.RemoteMessageSerializer;
import expo.modules.notifications.service.ExpoFirebaseMessagingService;
import expo.modules.notifications.service.delegates.FirebaseMessagingDelegate;

import java.util.Map;

import unnamed.CallNotificationHandler;
import unnamed.nr8;

public final class CallPushService extends ExpoFirebaseMessagingService {
    @Override
    public final void onMessageReceived(nr8 remoteMessage) {
        Map<String, String> data = remoteMessage.a();
        if (CallNotificationHandler.handleCallPush(this, data))
            return;

        if (remoteMessage.b() == null){
            FirebaseMessagingDelegate.Companion_2.runTaskManagerTasks(this.getApplicationContext(),
                    RemoteMessageSerializer.toBundle(remoteMessage));
            return;
        }
        super.onMessageReceived(remoteMessage);
    }
}
