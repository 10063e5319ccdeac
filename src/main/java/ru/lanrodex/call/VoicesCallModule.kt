/*
 * Exposes native call controls to JavaScript under the name VoicesCall: the define method
 * registers each JS function with its argument and result types and the Kotlin method that handles
 * it. Functions with string arguments go through trampoline methods, which read the strings in
 * order from an argument buffer, finish it in a finally block, and then call the plain method.
 * State is shared through static holders. CallService flags coordinate starting and stopping with
 * the running service, CallNotifier stores and ends incoming calls, and the voices.calls
 * preferences hold the ring mode, push account and the last notification action.
 */
package ru.lanrodex.call

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import io.github.expo.modules.v2.Module
import io.github.expo.modules.v2.args.Trampoline
import io.github.expo.modules.v2.modules.ModuleBuilder
import io.github.expo.modules.v2.react.androidContext
import io.github.expo.modules.v2.types.AnyType
import io.github.expo.modules.v2.types.CommonDescriptors
import io.github.expo.modules.v2.types.TypeDescriptor

import org.json.JSONObject

import unnamed.CallInfo
import unnamed.CallNotifier
import unnamed.NotificationCanceller
import unnamed.OverLockState
import unnamed.PlayerPool
import unnamed.SoundPlayerTask

class VoicesCallModule : Module() {

    /**
     * Returns the stored incoming call as JSON, for example {"channelId":"c1","callId":"k2"}, or
     * null when CallNotifier has no saved call; a null callId leaves that key out, because
     * JSONObject.put with null removes the mapping.
     */
    fun currentIncoming(): String? {
        val call = CallNotifier.loadCurrentCall(androidContext) ?: return null
        return JSONObject().put("channelId", call.channelId).put("callId", call.callId).toString()
    }

    // регистрация функций JS-интерфейса: имя, типы аргументов, тип результата и вызываемый метод
    override fun `define$ExpoModulesV2`(builder: ModuleBuilder): String {
        val bool = TypeDescriptor.Bool
        val string = CommonDescriptors.STRING
        val stringOrNull = CommonDescriptors.STRING_NULL
        // Each array lists only the JS parameter types, in call order. For startService the
        // boolean reaches the trampoline as a direct parameter, while its two strings are read
        // from the argument buffer.
        builder.function(
            "startService",
            arrayOf(AnyType(bool, false), AnyType(string, true), AnyType(string, true)),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "startService__trampoline\$ExpoModulesV2",
        )
        builder.function(
            "stopService",
            arrayOf<AnyType>(),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "stopService",
        )
        builder.function(
            "setScreenSharing",
            arrayOf(AnyType(bool, false)),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "setScreenSharing",
        )
        // The seven descriptors follow the order in which the showIncoming trampoline reads its
        // values, and the nullable ones fall on callId, declineToken and icon.
        builder.function(
            "showIncoming",
            arrayOf(
                AnyType(string, true), AnyType(stringOrNull, true),
                AnyType(string, true), AnyType(string, true), AnyType(stringOrNull, true),
                AnyType(stringOrNull, true), AnyType(string, true),
            ),
            AnyType(bool, false),
            "showIncoming__trampoline\$ExpoModulesV2",
        )
        builder.function(
            "dismissIncoming",
            arrayOf(AnyType(string, true)),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "dismissIncoming__trampoline\$ExpoModulesV2",
        )
        // Functions without arguments are bound straight to their methods by name, with no
        // trampoline.
        builder.function("deviceLocked", arrayOf<AnyType>(), AnyType(bool, false), "deviceLocked")
        builder.function("overLockShown", arrayOf<AnyType>(), AnyType(bool, false), "overLockShown")
        builder.function(
            "setPushAccount",
            arrayOf(AnyType(bool, false), AnyType(stringOrNull, true)),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "setPushAccount__trampoline\$ExpoModulesV2",
        )
        builder.function(
            "dismissIncomingCall",
            arrayOf(AnyType(string, true), AnyType(string, true)),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "dismissIncomingCall__trampoline\$ExpoModulesV2",
        )
        builder.function("currentIncoming", arrayOf<AnyType>(), AnyType(stringOrNull, false), "currentIncoming")
        builder.function("takeAction", arrayOf<AnyType>(), AnyType(stringOrNull, false), "takeAction")
        builder.function("ringSettings", arrayOf<AnyType>(), AnyType(string, false), "ringSettings")
        builder.function(
            "setRingMode",
            arrayOf(AnyType(string, true)),
            AnyType(bool, false),
            "setRingMode__trampoline\$ExpoModulesV2",
        )
        builder.function(
            "openRingSettings",
            arrayOf(AnyType(string, true)),
            AnyType(bool, false),
            "openRingSettings__trampoline\$ExpoModulesV2",
        )
        builder.function(
            "playSound",
            arrayOf(AnyType(string, true), AnyType(TypeDescriptor.Double, false)),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "playSound__trampoline\$ExpoModulesV2",
        )
        builder.function(
            "stopSounds",
            arrayOf<AnyType>(),
            AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
            "stopSounds",
        )
        // The returned name is the one under which all the functions above are registered.
        return "VoicesCall"
    }

    /**
     * If no KeyguardManager is available, the device counts as unlocked.
     */
    fun deviceLocked(): Boolean {
        val manager = androidContext.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return manager != null && manager.isKeyguardLocked
    }

    /**
     * Ends whatever call is shown on the channel without comparing callIds, unlike
     * dismissIncomingCall.
     */
    fun dismissIncoming(channelId: String) {
        CallNotifier.endCall(androidContext, channelId)
    }

    // закрываем только экран звонка с этим callId
    fun dismissIncomingCall(channelId: String, callId: String) {
        CallNotifier.endCallIfMatches(androidContext, channelId, callId)
    }

    /**
     * If a read throws, finish still runs and dismissIncomingCall is never reached; both strings
     * must be read before the call proceeds.
     */
    fun `dismissIncomingCall__trampoline$ExpoModulesV2`(argumentsId: Int) {
        val arguments = Trampoline.arguments(argumentsId)
        val channelId: String
        val callId: String
        try {
            channelId = arguments.nextString()
            callId = arguments.nextString()
        } finally {
            arguments.finish()
        }
        dismissIncomingCall(channelId, callId)
    }

    /**
     * The single channelId string is read and the buffer is finished before the call is dismissed.
     */
    fun `dismissIncoming__trampoline$ExpoModulesV2`(argumentsId: Int) {
        val arguments = Trampoline.arguments(argumentsId)
        val channelId: String
        try {
            channelId = arguments.nextString()
        } finally {
            arguments.finish()
        }
        dismissIncoming(channelId)
    }

    // открыть нужный подэкран настроек; false, если открывать нечего или не удалось
    fun openRingSettings(what: String): Boolean {
        val ctx = androidContext
        // The notification channels are created before the channel settings screen for sound is
        // opened.
        if (what == "sound") CallNotifier.createChannels(ctx)
        // Each key maps to one screen. The app key opens the vendor permission editor on devices
        // that CallNotifier's vendor check flags, but only when that activity resolves; otherwise
        // it opens the standard app details screen. overApps yields null on flagged devices, and
        // fullScreen yields null below API 34. Sound targets ring_locked when hideOnLockscreen is
        // set in voices.notifications, and ring otherwise. Any unknown key yields null, so the
        // method returns false without starting anything.
        val intent = when (what) {
            "app" -> {
                if (CallNotifier.isXiaomiDevice()) {
                    Intent("miui.intent.action.APP_PERM_EDITOR")
                        .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                        .putExtra("extra_pkgname", ctx.packageName)
                        .takeIf { intent -> intent.resolveActivity(ctx.packageManager) != null }
                        ?: Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + ctx.packageName),
                        )
                } else {
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + ctx.packageName),
                    )
                }
            }
            "overApps" -> if (CallNotifier.isXiaomiDevice()) null
                else Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.packageName))
            // полный экран — специальный экран Settings, доступный только на 34+
            "fullScreen" -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) null
                else Intent(
                    Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                    Uri.parse("package:" + ctx.packageName),
                )
            "sound" -> Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                .putExtra(
                    Settings.EXTRA_CHANNEL_ID,
                    if (ctx.getSharedPreferences("voices.notifications", Context.MODE_PRIVATE)
                            .getBoolean("hideOnLockscreen", false)
                    ) "ring_locked" else "ring",
                )
            else -> null
        } ?: return false
        // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. Any throwable,
        // such as a missing activity, is logged and reported as false.
        return try {
            ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (error: Throwable) {
            Log.w(TAG, "настройки $what не открылись", error)
            false
        }
    }

    /**
     * Reads the single key string and passes the result of openRingSettings straight back to JS.
     */
    fun `openRingSettings__trampoline$ExpoModulesV2`(argumentsId: Int): Boolean {
        val arguments = Trampoline.arguments(argumentsId)
        val what: String
        try {
            what = arguments.nextString()
        } finally {
            arguments.finish()
        }
        return openRingSettings(what)
    }

    /**
     * Returns true only when OverLockState is enabled and the keyguard is locked; a missing
     * KeyguardManager gives false.
     */
    fun overLockShown(): Boolean {
        val ctx = androidContext
        if (!OverLockState.enabled) return false
        return (ctx.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
            ?.isKeyguardLocked == true
    }

    /**
     * Playback is posted to PlayerPool's handler, so this returns before playback begins; the
     * volume is narrowed to Float.
     */
    fun playSound(uri: String, volume: Double) {
        val ctx = androidContext
        PlayerPool.handler.post(SoundPlayerTask(ctx, uri, volume.toFloat()))
    }

    /**
     * volume is the second JS argument but arrives here as a parameter, so only uri is read from
     * the buffer.
     */
    fun `playSound__trampoline$ExpoModulesV2`(volume: Double, argumentsId: Int) {
        val arguments = Trampoline.arguments(argumentsId)
        val uri: String
        try {
            uri = arguments.nextString()
        } finally {
            arguments.finish()
        }
        playSound(uri, volume)
    }

    // режим рингтона и состояние разрешений строкой JSON
    fun ringSettings(): String {
        // fullScreen is reported as true below API 34, because the permission check only exists
        // from 34 on, and as false if there is no NotificationManager. A null app-op check becomes
        // JSON null, so JS can tell unknown apart from denied. overApps folds a null into the
        // overlay check instead: if op 10021 is unknown and canDrawOverlays is true, overApps is
        // true and backgroundPopups is null.
        val ctx = androidContext
        return JSONObject()
            .put("mode", CallNotifier.getRingMode(ctx))
            .put("fullScreen", if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) true
                else ctx.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() ?: false)
            .put(
                "notifications",
                NotificationCanceller(ctx).manager.areNotificationsEnabled(),
            )
            .put(
                "lockScreen",
                CallNotifier.checkAppOpAllowed(ctx, 10020) ?: JSONObject.NULL,
            )
            .put(
                "overApps",
                CallNotifier.checkAppOpAllowed(ctx, 10021) == true || Settings.canDrawOverlays(ctx),
            )
            .put("miui", CallNotifier.isXiaomiDevice())
            .put(
                "backgroundPopups",
                CallNotifier.checkAppOpAllowed(ctx, 10021) ?: JSONObject.NULL,
            )
            .toString()
    }

    /**
     * A null or blank apiUrl removes the stored key rather than saving an empty value. Both
     * changes go in one apply, which writes asynchronously.
     */
    fun setPushAccount(signedIn: Boolean, apiUrl: String?) {
        val ctx = androidContext
        val editor = ctx.getSharedPreferences("voices.calls", Context.MODE_PRIVATE).edit()
            .putBoolean("signedIn", signedIn)
        if (apiUrl.isNullOrBlank()) editor.remove("apiUrl") else editor.putString("apiUrl", apiUrl)
        editor.apply()
    }

    /**
     * signedIn arrives as a parameter, and the nullable apiUrl is read with nextStringOrNull.
     */
    fun `setPushAccount__trampoline$ExpoModulesV2`(signedIn: Boolean, argumentsId: Int) {
        val arguments = Trampoline.arguments(argumentsId)
        val apiUrl: String?
        try {
            apiUrl = arguments.nextStringOrNull()
        } finally {
            arguments.finish()
        }
        setPushAccount(signedIn, apiUrl)
    }

    /**
     * Only "screen" and "notification" are accepted; anything else returns false and leaves the
     * stored mode unchanged. showIncoming shows the call natively only when getRingMode reports
     * "screen".
     */
    fun setRingMode(mode: String): Boolean {
        val ctx = androidContext
        if (mode != "screen" && mode != "notification") return false
        ctx.getSharedPreferences("voices.calls", Context.MODE_PRIVATE)
            .edit().putString("ringMode", mode).apply()
        return true
    }

    /**
     * Reads the mode string and returns whether it was accepted.
     */
    fun `setRingMode__trampoline$ExpoModulesV2`(argumentsId: Int): Boolean {
        val arguments = Trampoline.arguments(argumentsId)
        val mode: String
        try {
            mode = arguments.nextString()
        } finally {
            arguments.finish()
        }
        return setRingMode(mode)
    }

    /**
     * A repeated call with the same value returns early. Otherwise the flag is set here, and the
     * running service reapplies its state on the main thread; if there is no instance, the posted
     * task does nothing.
     */
    fun setScreenSharing(on: Boolean) {
        if (CallService.screenSharing == on) return
        CallService.screenSharing = on
        Handler(Looper.getMainLooper()).post {
            (CallService.instance ?: return@post).applyState()
        }
    }

    // true — нативный слой показал экран звонка сам
    fun showIncoming(
        channelId: String, callId: String?, title: String, name: String,
        declineToken: String?, icon: String?, apiUrl: String,
    ): Boolean {
        // Returns false, leaving the call to JS, unless the ring mode is "screen" and
        // notifications are enabled. Otherwise it passes a CallInfo whose last field is null to
        // scheduleTimeout and reports true.
        val ctx = androidContext
        if (CallNotifier.getRingMode(ctx) != "screen" ||
            !NotificationCanceller(ctx).manager.areNotificationsEnabled()) {
            return false
        }
        CallNotifier.scheduleTimeout(
            ctx,
            CallInfo(channelId, callId, title, name, declineToken, apiUrl, null),
            icon,
        )
        return true
    }

    /**
     * nextStringOrNull is used exactly where the registered descriptor is nullable; a mismatch
     * would shift or break the reads that follow.
     */
    fun `showIncoming__trampoline$ExpoModulesV2`(argumentsId: Int): Boolean {
        val arguments = Trampoline.arguments(argumentsId)
        val channelId: String
        val callId: String?
        val title: String
        val name: String
        val declineToken: String?
        val icon: String?
        val apiUrl: String
        try {
            channelId = arguments.nextString()
            callId = arguments.nextStringOrNull()
            title = arguments.nextString()
            name = arguments.nextString()
            declineToken = arguments.nextStringOrNull()
            icon = arguments.nextStringOrNull()
            apiUrl = arguments.nextString()
        } finally {
            arguments.finish()
        }
        return showIncoming(channelId, callId, title, name, declineToken, icon, apiUrl)
    }

    fun startService(video: Boolean, title: String, text: String) {
        val ctx = androidContext
        val intent = Intent(ctx, CallService::class.java)
            .putExtra("video", video)
            .putExtra("title", title)
            .putExtra("text", text)
        // новый звонок сбрасывает отложенную остановку
        CallService.stopRequested = false
        // startPending is set only when the start call did not throw, so stopService defers only
        // while a start request was actually accepted.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ctx.startForegroundService(intent)
            } else {
                ctx.startService(intent)
            }
        }.onSuccess {
            CallService.startPending = true
        }
        // Reconciliation runs later on OverLockState's own handler, after the start request.
        OverLockState.handler.post { OverLockState.reconcile() }
    }

    fun `startService__trampoline$ExpoModulesV2`(video: Boolean, argumentsId: Int) {
        val arguments = Trampoline.arguments(argumentsId)
        val title: String
        val text: String
        try {
            title = arguments.nextString()
            text = arguments.nextString()
        } finally {
            arguments.finish()
        }
        startService(video, title, text)
    }

    /**
     * Order matters here together with startService: startService clears stopRequested, so a start
     * that follows a deferred stop cancels that stop.
     */
    fun stopService() {
        val ctx = androidContext
        OverLockState.handler.post { OverLockState.reconcile() }
        // While startPending is true, the stop is recorded only in stopRequested. Otherwise the
        // service is stopped at once, and any failure is swallowed.
        if (CallService.startPending) {
            // сервис ещё запускается — остановка откладывается
            CallService.stopRequested = true
        } else {
            runCatching { ctx.stopService(Intent(ctx, CallService::class.java)) }
        }
    }

    fun stopSounds() {
        // This runs on the same handler as playSound, so it executes after any playback tasks that
        // were posted earlier.
        PlayerPool.handler.post { PlayerPool.stopAll() }
    }

    // сохранённый тап по уведомлению: берём и стираем; записи старше минуты отбрасываются
    fun takeAction(): String? {
        val prefs = androidContext.getSharedPreferences("voices.calls", Context.MODE_PRIVATE)
        val stored = prefs.getString("action", null)
        // The entry is removed before parsing, so unparsable or stale entries are discarded too,
        // and "at" is stripped from what is returned. For example, an entry stored at 1000 and
        // read at 61000 passes, since 60000 is not more than 60000, while a read at 61001 gives
        // null. A missing "at" reads as 0, so such an entry is dropped.
        val action = if (stored != null) {
            prefs.edit().remove("action").apply()
            runCatching { JSONObject(stored) }.getOrNull()
                ?.takeIf { System.currentTimeMillis() - it.optLong("at") <= 60000L }
                ?.also { it.remove("at") }
        } else {
            null
        }
        return action?.toString()
    }

    companion object {
        /**
         * Log tag for the warning in openRingSettings.
         */
        private const val TAG = "VoicesCall"
    }
}
