/*
 * Hands each received push message's data to Push.handle along with Push.ICON_TIMEOUT_MS.
 */
package ru.lanrodex.app

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import ru.rustore.sdk.universalpush.firebase.services.FirebasePushService

class PushService : FirebasePushService() {
  override fun onMessageReceived(message: RemoteMessage) {
    try {
      Push.handle(message.data, Push.ICON_TIMEOUT_MS)
    } catch (t: Throwable) {
      Log.w(TAG, "push не показан", t)
    }
  }

  private companion object {
    const val TAG = "VoicesPush"
  }
}
