/*
 * Robolectric tests that drive MainActivity the way the page would. Each test opens the screen,
 * marks the page loaded, sends bridge calls and checks the replies, emitted events and Android
 * side effects seen through shadows. The tests cover info and visibility, notifications, calls and
 * audio routing, window flags and back handling, shares in and out, push tokens, the media service
 * and self-update. Local HTTPS test servers supply files, redirects and update manifests, and hit
 * counters confirm that redirects into localhost are never followed. After each test the activity
 * is torn down through pause, stop and destroy.
 */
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

/**
 * Shadows the androidx.webkit feature and compat checks, and instruments that package so the
 * shadows apply inside it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class], instrumentedPackages = ["androidx.webkit"])
class BridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so close() can tear down whichever activity the test opened. Stays null if a test never
     * calls open.
     */
    private var screen: ActivityController<MainActivity>? = null

    /**
     * The optional intent is handed to the activity at creation, which is how shareInAndOut
     * delivers its incoming share through handleIntent.
     */
    private fun open(intent: Intent? = null): Pair<MainActivity, Page> {
        // setup() runs the lifecycle through resume, so onStart has already set the visibility
        // flags and started the Updater.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        screen = controller
        val activity = controller.get()
        val web = activity.findViewById<android.webkit.WebView>(R.id.web)
        // onPageFinished is called by hand at the configured URL. This sets pageReady, which
        // call-action delivery requires.
        shadowOf(web).webViewClient.onPageFinished(web, AppConfig.appUrl(activity))
        return activity to Page(web, AppConfig.appUrl(activity))
    }

    @After
    fun close() {
        // Pausing and stopping first makes onStop and onDestroy run in their real order, which
        // unsubscribes the Updater observer and detaches the bridge.
        screen?.pause()?.stop()?.destroy()
    }

    @Test
    fun infoVisibleAndUnknownMethod() {
        val (_, page) = open()
        val info = page.call("info") as JSONObject
        assertEquals("android", info.getString("platform"))
        assertEquals(AppConfig.appUrl(app), info.getString("appUrl"))
        // True because setup() passed through onStart.
        assertEquals(true, page.call("visible"))
        // An unknown method is still answered, with ok false, not silently dropped.
        val unknown = page.reply(page.send("no.such"))
        assertFalse(unknown.getBoolean("ok"))
        // Requests from frames other than the main one get no answer at all.
        val fromFrame = page.send("info", mainFrame = false)
        // A reply that never comes makes page.reply throw after 200 ms, which runCatching reports
        // as a failure.
        assertTrue(runCatching { page.reply(fromFrame, timeoutMs = 200) }.isFailure)
    }

    @Test
    fun notifications() {
        val (_, page) = open()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(true, page.call("notify.allowed"))
        val message = JSONObject().put("tag", "chat:7").put("title", "Команда").put("body", "Привет")
            .put("messageId", "b-1").put("author", "Анна").put("place", "Команда")
        // Posted under tag chat:7 with id 1 on the messages channel.
        assertEquals(true, page.call("notify.show", message))
        assertEquals(Notifications.CHANNEL_MESSAGES, manager.getNotification("chat:7", 1).channelId)
        // Showing the same message again returns false.
        assertEquals(false, page.call("notify.show", message))

        // Closing by tag removes the notification posted under that tag and id 1.
        assertEquals(true, page.call("notify.close", JSONObject().put("tag", "chat:7")))
        assertEquals(null, manager.getNotification("chat:7", 1))

        assertEquals(false, (page.call("notify.lockscreen") as JSONObject).getBoolean("hideText"))
        // With hideText on, later messages use the locked channel, as chat:8 shows. The setting is
        // turned off again afterwards.
        val set = page.call("notify.setLockscreen", JSONObject().put("hideText", true)) as JSONObject
        assertTrue(set.getBoolean("hideText"))
        page.call("notify.show", JSONObject().put("tag", "chat:8").put("title", "t").put("body", "b"))
        assertEquals(Notifications.CHANNEL_MESSAGES_LOCKED, manager.getNotification("chat:8", 1).channelId)
        page.call("notify.setLockscreen", JSONObject().put("hideText", false))

        // An icon address that redirects to an internal host is not fetched there.
        var insideHits = 0
        // lateinit lets the redirect handler call server.url. The handler only runs after the
        // server is built.
        lateinit var server: TestHttps
        server = TestHttps(mapOf(
            "/moved" to { 302 to (server.url("localhost") + "/icon.png").toByteArray() },
            "/icon.png" to { insideHits++; 200 to ByteArray(1) },
        ))
        server.use {
            page.call("notify.show", JSONObject().put("tag", "chat:9").put("title", "t").put("icon", server.url("files.test.example") + "/moved"))
        }
        assertEquals(0, insideHits)
    }

    @Test
    fun calls() {
        val (activity, page) = open()
        val settings = page.call("call.ringSettings") as JSONObject
        // The default ring mode is the screen mode. After switching to notification mode, the test
        // switches it back.
        assertEquals(IncomingCalls.MODE_SCREEN, settings.getString("mode"))
        val changed = page.call("call.setRingMode", JSONObject().put("mode", "notification")) as JSONObject
        assertEquals(IncomingCalls.MODE_NOTIFICATION, changed.getString("mode"))
        page.call("call.setRingMode", JSONObject().put("mode", "screen"))

        // A video call starts CallService with the video extra set, and ending the call stops that
        // service.
        page.call("call.setActive", JSONObject().put("active", true).put("video", true))
        val started = shadowOf(app).nextStartedService
        assertEquals(CallService::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("video", false))
        page.call("call.setActive", JSONObject().put("active", false))
        assertEquals(CallService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        val audio = app.getSystemService(android.media.AudioManager::class.java)
        // Two devices are listed, so setSpeaker can pick the built-in speaker over the earpiece.
        // Turning it off clears the device to null.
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
        // The action is handed over once. The second take yields null, which is mapped to
        // JSONObject.NULL for the comparison.
        val action = page.call("call.takeAction") as JSONObject
        assertEquals("decline", action.getString("action"))
        assertEquals("c-5", action.getString("channelId"))
        assertEquals(JSONObject.NULL, page.call("call.takeAction") ?: JSONObject.NULL)
        assertTrue(activity.windowVisible)

        // No event reaches a page on another host whose name merely begins with the origin.
        val web = activity.findViewById<android.webkit.WebView>(R.id.web)
        web.loadUrl(AppConfig.appUrl(app) + ".other.example/")
        // Returning true shows the activity still counts as ready, so only the absence of c-6 in
        // evaluated script shows the event was withheld.
        assertTrue(MainActivity.deliverCallAction("decline", "c-6"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(web).lastEvaluatedJavascript.contains("c-6"))
        // The action is kept in a static field, so it is taken here to keep it from reaching later
        // tests.
        activity.takeCallAction()
    }

    @Test
    fun windowAndNavigation() {
        val (activity, page) = open()
        page.call("setSecure", JSONObject().put("secure", true))
        // setSecure adds FLAG_SECURE to the window attributes, and false clears it.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        page.call("setSecure", JSONObject().put("secure", false))
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)

        page.call("back.setIntercept", JSONObject().put("value", true))
        // With interception on, a back press becomes a back event and the activity does not
        // finish.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("back", page.lastEvent()!!.getString("event"))
        assertFalse(activity.isFinishing)

        // openExternal starts an ACTION_VIEW activity for the URL. A blank URL returns false.
        assertEquals(true, page.call("openExternal", JSONObject().put("url", "https://example.org/doc")))
        assertEquals("https://example.org/doc", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(false, page.call("openExternal", JSONObject().put("url", "")))

        page.call("openServerSettings")
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun shareInAndOut() {
        val stream = android.net.Uri.parse("content://other.app/photo")
        // The resolver serves these bytes for the shared stream, and they come back later through
        // serveShared.
        shadowOf(app.contentResolver).registerInputStream(stream, "jpeg".byteInputStream())
        val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "смотри").putExtra(Intent.EXTRA_STREAM, stream)
        val (activity, page) = open(send)
        var shared: Any? = null
        // The share is received in a coroutine, so share.takeIncoming is polled for up to 10
        // seconds. Null and JSONObject.NULL replies keep the loop going.
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            shared = page.call("share.takeIncoming").takeIf { it != JSONObject.NULL } ?: continue
            break
        }
        shared as JSONObject
        assertEquals("смотри", shared.getString("text"))
        val file = shared.getJSONArray("files").getJSONObject(0)
        // The file entry holds a path relative to the app URL. serveShared answers a GET for it
        // with the original bytes.
        val served = activity.serveShared(AppConfig.appUrl(app) + file.getString("url"), "GET")!!
        assertEquals("jpeg", served.data.readBytes().decodeToString())
        // A second take returns nothing because the share was cleared.
        assertEquals(JSONObject.NULL, page.call("share.takeIncoming") ?: JSONObject.NULL)

        lateinit var server: TestHttps
        var insideHits = 0
        // Two files named a.txt in different directories, plus a redirect into localhost whose
        // target counts its hits.
        server = TestHttps(mapOf(
            "/a.txt" to { 200 to "hello".toByteArray() },
            "/b/a.txt" to { 200 to "world".toByteArray() },
            "/moved" to { 302 to (server.url("localhost") + "/inside").toByteArray() },
            "/inside" to { insideHits++; 200 to "inside".toByteArray() },
        ))
        server.use {
            val files = org.json.JSONArray().put(
                JSONObject().put("url", server.url("files.test.example") + "/a.txt").put("name", "a.txt").put("mime", "text/plain"))
            // Sharing out copies the file into cache/share-out and starts a chooser. Its inner
            // intent carries a content URI for that copy.
            assertEquals(true, page.call("share.out", JSONObject().put("files", files).put("text", "от меня")))
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val inner = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            @Suppress("DEPRECATION")
            val uri = inner.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("content://ru.lanrodex.app.files/share-out/a.txt", uri.toString())
            assertEquals("hello", java.io.File(app.cacheDir, "share-out/a.txt").readText())
            // Internal hosts are refused.
            val internal = org.json.JSONArray().put(JSONObject().put("url", "https://127.0.0.1:1/a.txt").put("name", "a.txt"))
            assertEquals(false, page.call("share.out", JSONObject().put("files", internal)))
            // So is a public address that redirects to an internal one.
            val moved = org.json.JSONArray().put(JSONObject().put("url", server.url("files.test.example") + "/moved").put("name", "m.txt"))
            assertEquals(false, page.call("share.out", JSONObject().put("files", moved)))
            // Zero hits means the redirect target was never requested.
            assertEquals(0, insideHits)
            // Two files of one name are both sent.
            files.put(JSONObject().put("url", server.url("files.test.example") + "/b/a.txt").put("name", "a.txt"))
            // After a second a.txt is added, both are sent as separate URIs, which read back as
            // hello and world.
            assertEquals(true, page.call("share.out", JSONObject().put("files", files)))
            @Suppress("DEPRECATION")
            val both = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                .getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
            assertEquals(listOf("hello", "world"), both.map { app.contentResolver.openInputStream(it)!!.reader().readText() })
        }
    }

    @Test
    fun pushTokens() {
        // startPushAfresh runs before the activity opens. push.tokens then reports the install id
        // and null for both provider tokens.
        startPushAfresh(app)
        val (_, page) = open()
        val tokens = page.call("push.tokens") as JSONObject
        assertEquals(AppConfig.installId(app), tokens.getString("deviceId"))
        assertTrue(tokens.isNull("fcm"))
        assertTrue(tokens.isNull("rustore"))

        // A new token arriving through PushService leads to a pushTokens event. Delivery is
        // asynchronous, so the loop idles the main looper and polls for up to 15 seconds.
        Robolectric.setupService(PushService::class.java).onNewToken("new-token")
        val until = System.currentTimeMillis() + 15_000
        while (page.lastEvent()?.getString("event") != "pushTokens" && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(AppConfig.installId(app), page.lastEvent()!!.getJSONObject("payload").getString("deviceId"))
    }

    @Test
    fun mediaSessionAndButtons() {
        val (_, page) = open()
        val state = JSONObject().put("active", true).put("station", "Эфир").put("title", "Песня").put("artist", "Группа")
            .put("playing", true).put("canNext", true)
        page.call("media.set", state)
        // A playing state starts MediaService. The service is then built from that same intent, so
        // its foreground card shows the state.
        val start = shadowOf(app).nextStartedService
        assertEquals(MediaService::class.java.name, start.component!!.className)
        val service = Robolectric.buildService(MediaService::class.java, start).create().startCommand(0, 1).get()
        val card = shadowOf(service).lastForegroundNotification
        assertEquals("Песня", card.extras.getString(android.app.Notification.EXTRA_TITLE))
        // The card has three actions, and the first one, while playing, sends pause.
        assertEquals(3, card.actions.size)

        val pause = shadowOf(card.actions[0].actionIntent).savedIntent
        // Replaying that action's saved intent into the service produces a mediaAction event with
        // the payload pause once the looper is idled.
        service.onStartCommand(pause, 0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("mediaAction", page.lastEvent()!!.getString("event"))
        assertEquals("pause", page.lastEvent()!!.getString("payload"))

        page.call("media.set", JSONObject().put("active", false))
        assertEquals(MediaService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.onDestroy()

        // A start delivered after the state was cleared still reaches the foreground, then stops.
        val late = Robolectric.buildService(MediaService::class.java).create().startCommand(0, 3).get()
        assertTrue(shadowOf(late).lastForegroundNotification != null && shadowOf(late).isStoppedBySelf)
        late.onDestroy()
    }

    @Test
    fun selfUpdate() {
        val apk = "new version".toByteArray()
        // The manifest advertises the Base64 SHA-512 of these bytes. sha512 is a var read inside
        // the handler, so reassigning it changes what the server reports.
        var sha512 = java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-512").digest(apk))
        val release = { 200 to JSONObject().put("version", "1.0.14").put("versionCode", 15).put("path", "voices-1.0.14.apk")
            .put("sha512", sha512).put("size", apk.size).toString().toByteArray() }
        // The APK download blocks on this latch, keeping the updater in downloading until the test
        // releases it.
        val held = java.util.concurrent.CountDownLatch(1)
        TestHttps(mapOf("/android/latest.json" to release, "/android/voices-1.0.14.apk" to { held.await(); 200 to apk })).use { server ->
            app.getSharedPreferences("voices", 0).edit().putString("updateUrl", server.url("updates.test.example")).commit()
            ru.lanrodex.app.update.Updater.init(app)
            val (activity, page) = open()
            val state = page.call("updater.state") as JSONObject
            assertEquals("idle", state.getString("status"))
            assertEquals("latest", state.getString("channel"))

            // Polls updater.state every 20 ms for up to 15 seconds, and fails naming the status it
            // waited for.
            fun waitFor(status: String): JSONObject {
                val until = System.currentTimeMillis() + 15_000
                while (System.currentTimeMillis() < until) {
                    val now = page.call("updater.state") as JSONObject
                    if (now.getString("status") == status) return now
                    Thread.sleep(20)
                }
                error("updater never reached $status")
            }
            // A download of the old channel, finished after a switch to beta, is not kept as ready.
            val seen = java.util.concurrent.CopyOnWriteArrayList<String>()
            val unsubscribe = ru.lanrodex.app.update.Updater.observe { seen += it.status }
            // The download starts on latest. Switching to beta and then releasing the latch must
            // end in checking followed by idle, with no ready status and no ready file.
            page.call("updater.check")
            waitFor("downloading")
            page.call("updater.setChannel", JSONObject().put("channel", "beta"))
            seen.clear()
            held.countDown()
            val until = System.currentTimeMillis() + 15_000
            while (!(seen.contains("checking") && seen.last() == "idle") && System.currentTimeMillis() < until) Thread.sleep(20)
            unsubscribe()
            assertFalse(seen.contains("ready"))
            assertEquals(null, ru.lanrodex.app.update.Updater.readyFile())

            val correct = sha512
            // A wrong hash in the manifest drives the updater to error. The correct hash is
            // restored before the next run.
            sha512 = "wrong"
            page.call("updater.setChannel", JSONObject().put("channel", "latest"))
            page.call("updater.check")
            waitFor("error")
            sha512 = correct
            // Switching channels starts a new check. Returning to latest ends in ready, with next
            // set to 1.0.14 and an updater event emitted.
            page.call("updater.setChannel", JSONObject().put("channel", "beta"))
            waitFor("idle")
            assertEquals("beta", AppConfig.updateChannel(app))
            page.call("updater.setChannel", JSONObject().put("channel", "latest"))
            val ready = waitFor("ready")
            assertEquals("1.0.14", ready.getString("next"))
            assertEquals("updater", page.lastEvent()!!.getString("event"))

            // Without permission to install packages, install returns false and opens the
            // unknown-sources settings. Once installs are allowed, it returns true and opens one
            // installer session.
            assertEquals(false, page.call("updater.install"))
            assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            assertEquals(true, page.call("updater.install"))
            assertEquals(1, app.packageManager.packageInstaller.allSessions.size)
            app.getSharedPreferences("voices", 0).edit().remove("updateUrl").commit()
        }
    }
}
