package unnamed

import android.view.WindowManager

/**
 * Expo module "VoicesSecure": toggles FLAG_SECURE on the current activity window.
 */
class SecureWindowModule : Module() {

  /** Requested state, applied again whenever the activity enters the foreground. */
  private var secureEnabled: Boolean = false

  /** Applies [secureEnabled] to the current window; false when there is no activity or window. */
  private fun applySecureFlag(): Boolean {
    val activity = appContext.currentActivity ?: return false
    val window = activity.window ?: return false
    if (secureEnabled) {
      window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
    return true
  }

  override fun definition() = ModuleDefinition {
    Name("VoicesSecure")

    AsyncFunction("setSecure") { value: Boolean ->
      secureEnabled = value
      applySecureFlag()
    }.runOnQueue(Queues.MAIN)

    // Reapplies the stored state to whatever window is current now.
    OnActivityEntersForeground {
      applySecureFlag()
    }
  }
}
