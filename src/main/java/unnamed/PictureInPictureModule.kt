package unnamed

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.os.Build
import android.util.Rational
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PictureInPictureModule: Module() {
    var autoEnterEnabled = false
    var activity: Activity? = null
    var aspectRatio = Rational(9, 16)
    val lifecycleListener: PipListener = PipListener(6, this)

    // Clamps the aspect ratio to between 0.42 and 2.39.
    private fun clampRatio(ratio: Rational): Rational {
        // Example: 9/16 is 0.5625 and is kept, 1/3 becomes 42/100, and 3/1 becomes 239/100.
        val value = ratio.toFloat()
        if (value < 0.42f) return Rational(42, 100)
        if (value > 2.39f) return Rational(239, 100)
        return ratio
    }

    // Moves the picture-in-picture listener from the previous activity to the new one.
    private fun attachActivity(newActivity: Activity?) {
        val previous = activity
        // Returning early on the same activity avoids removing and re-adding the listener.
        if (previous === newActivity) return
        (previous as? PipModeChangeProvider)?.removeModeListener(lifecycleListener)
        (newActivity as? PipModeChangeProvider)?.addModeListener(lifecycleListener)
        activity = newActivity
    }

    fun buildParams(): PictureInPictureParams {
        val builder = PipParamsFactory.builder().setAspectRatio(aspectRatio)
        // The builder's auto-enter flag is only set on API 31 and above. On 26 to 30,
        // OnUserLeavesActivity enters PiP itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PipCompat.setAutoEnter(builder.setAutoEnterEnabled(autoEnterEnabled))
        return builder.build()
    }

    override fun definition() = ModuleDefinition {
        // The module's name which is exposed to JavaScript.
        Name("VoicesPip")

        Events("onChange")

        // returns a boolean indicating if the device supports PiP
        Function("isSupported") {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                appContext.currentActivity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) == true
        }

        // returns a boolean indicating if the app is currently in PiP
        Function("isActive") {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && appContext.currentActivity?.isInPictureInPictureMode == true
        }

        // Set auto-enter mode, and the width and height which describe the aspect ratio for pip
        Function("setAuto") { auto: Boolean, width: Int, height: Int -> // on Android 12 and over will use the native auto-enter API
            autoEnterEnabled = auto; aspectRatio = clampRatio(Rational(width, height)); true
        }

        // Set the pip aspect ratio using width and height
        Function("setRatio") { width: Int, height: Int -> aspectRatio = clampRatio(Rational(width, height)); true }

        // manually enter pip using native API
        Function("enter") {
            val current = appContext.currentActivity
            attachActivity(current)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && current?.enterPictureInPictureMode(buildParams()) == true
        }

        // manually exit pip by moving the task to the back
        Function("exit") { activity?.moveTaskToBack(false) == true }

        // enters pip when the user leaves the app, below Android 12
        OnUserLeavesActivity {
            val current = appContext.currentActivity
            attachActivity(current)
            if (autoEnterEnabled && Build.VERSION.SDK_INT in 26..30) current?.enterPictureInPictureMode(buildParams())
        }

        // Remove listeners when the app is closed
        OnActivityDestroys { attachActivity(null) }
    }
}
