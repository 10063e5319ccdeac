package ru.lanrodex.app

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioDeviceInfo
import android.os.Looper
import android.view.WindowManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class], instrumentedPackages = ["androidx.webkit"])
class BridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private var screen: ActivityController<MainActivity>? = null

    private fun open(intent: Intent? = null): Pair<MainActivity, Page> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        screen = controller
        val activity = controller.get()
        val web = activity.findViewById<android.webkit.WebView>(R.id.web)
        shadowOf(web).webViewClient.onPageFinished(web, AppConfig.appUrl(activity))
        return activity to Page(web, AppConfig.appUrl(activity))
    }

    @After
    fun close() {
        screen?.pause()?.stop()?.destroy()
    }

    @Test
    fun infoVisibleAndUnknownMethod() {
        val (_, page) = open()
        val info = page.call("info") as JSONObject
        assertEquals("android", info.getString("platform"))
        assertEquals(AppConfig.appUrl(app), info.getString("appUrl"))
        assertEquals(true, page.call("visible"))
        val unknown = page.reply(page.send("no.such"))
        assertFalse(unknown.getBoolean("ok"))
        // Requests from frames other than the main one get no answer at all.
        val fromFrame = page.send("info", mainFrame = false)
        assertTrue(runCatching { page.reply(fromFrame, timeoutMs = 200) }.isFailure)
    }

    @Test
    fun notifications() {
        val (_, page) = open()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(true, page.call("notify.allowed"))
        val message = JSONObject().put("tag", "chat:7").put("title", "Команда").put("body", "Привет")
            .put("messageId", "b-1").put("author", "Анна").put("place", "Команда")
        assertEquals(true, page.call("notify.show", message))
        assertEquals(Notifications.CHANNEL_MESSAGES, manager.getNotification("chat:7", 1).channelId)
        assertEquals(false, page.call("notify.show", message))

        assertEquals(true, page.call("notify.close", JSONObject().put("tag", "chat:7")))
        assertEquals(null, manager.getNotification("chat:7", 1))

        assertEquals(false, (page.call("notify.lockscreen") as JSONObject).getBoolean("hideText"))
        val set = page.call("notify.setLockscreen", JSONObject().put("hideText", true)) as JSONObject
        assertTrue(set.getBoolean("hideText"))
        page.call("notify.show", JSONObject().put("tag", "chat:8").put("title", "t").put("body", "b"))
        assertEquals(Notifications.CHANNEL_MESSAGES_LOCKED, manager.getNotification("chat:8", 1).channelId)
        page.call("notify.setLockscreen", JSONObject().put("hideText", false))
    }

    @Test
    fun calls() {
        val (activity, page) = open()
        val settings = page.call("call.ringSettings") as JSONObject
        assertEquals(IncomingCalls.MODE_SCREEN, settings.getString("mode"))
        val changed = page.call("call.setRingMode", JSONObject().put("mode", "notification")) as JSONObject
        assertEquals(IncomingCalls.MODE_NOTIFICATION, changed.getString("mode"))
        page.call("call.setRingMode", JSONObject().put("mode", "screen"))

        page.call("call.setActive", JSONObject().put("active", true).put("video", true))
        val started = shadowOf(app).nextStartedService
        assertEquals(CallService::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("video", false))
        page.call("call.setActive", JSONObject().put("active", false))
        assertEquals(CallService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        val audio = app.getSystemService(android.media.AudioManager::class.java)
        shadowOf(audio).setAvailableCommunicationDevices(listOf(
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
        ))
        page.call("call.setSpeaker", JSONObject().put("on", true))
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.communicationDevice?.type)
        page.call("call.setSpeaker", JSONObject().put("on", false))
        assertEquals(null, audio.communicationDevice)

        // A decline while the page is open reaches it as an event and through call.takeAction.
        assertTrue(MainActivity.deliverCallAction("decline", "c-5"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("callAction", page.lastEvent()!!.getString("event"))
        val action = page.call("call.takeAction") as JSONObject
        assertEquals("decline", action.getString("action"))
        assertEquals("c-5", action.getString("channelId"))
        assertEquals(JSONObject.NULL, page.call("call.takeAction") ?: JSONObject.NULL)
        assertTrue(activity.windowVisible)
    }

    @Test
    fun windowAndNavigation() {
        val (activity, page) = open()
        page.call("setSecure", JSONObject().put("secure", true))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        page.call("setSecure", JSONObject().put("secure", false))
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)

        page.call("back.setIntercept", JSONObject().put("value", true))
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("back", page.lastEvent()!!.getString("event"))
        assertFalse(activity.isFinishing)

        assertEquals(true, page.call("openExternal", JSONObject().put("url", "https://example.org/doc")))
        assertEquals("https://example.org/doc", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(false, page.call("openExternal", JSONObject().put("url", "")))

        page.call("openServerSettings")
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
    }
}
