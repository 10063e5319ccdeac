/*
 * Receives Firebase messaging callbacks and forwards them to RuStoreUniversalPushManager,
 * labelling token and deletion events with the provider name "firebase"; each override calls the
 * superclass first.
 */
package ru.rustore.sdk.universalpush.firebase.services

import android.annotation.SuppressLint
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.rustore.sdk.universalpush.RuStoreUniversalPushManager
import ru.rustore.sdk.universalpush.firebase.messaging.toUniversalRemoteMessage

/**
 * Need to be declared in AndroidManifest:
 * <pre>
 * &lt;service
 * android:name="ru.rustore.sdk.universalpush.firebase.services.FirebasePushService"
 * android:exported="false"&gt;
 * &lt;intent-filter&gt;
 * &lt;action android:name="com.google.firebase.MESSAGING_EVENT" /&gt;
 * &lt;/intent-filter&gt;
 * &lt;/service&gt;
 * </pre>
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
open class FirebasePushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Every refreshed token is passed on at once, tagged so the manager knows which provider
        // issued it.
        RuStoreUniversalPushManager.processToken("firebase", token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Only messages whose data map the manager recognises are converted and processed; this
        // service ignores any other message.
        if (RuStoreUniversalPushManager.isUniversalPushMessage(message.data)) {
            RuStoreUniversalPushManager.processMessage(message.toUniversalRemoteMessage())
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        RuStoreUniversalPushManager.processDeletedMessages("firebase")
    }
}
