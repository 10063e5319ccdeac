/*
 * Feeds data-only RemoteMessages straight into PushService.onMessageReceived, each through a
 * freshly set-up service. It checks several outcomes: notifications posted under a tag with id 1,
 * the ringing call kept in IncomingCalls, dedupe by messageId, nothing shown without a tag or
 * while MainActivity is on screen, and the URL each notification opens. startPushAfresh resets the
 * push client's one-init-per-process flag so Push.init can run again.
 */
package ru.lanrodex.app

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.universalpush.RuStoreUniversalPushClient
import ru.rustore.sdk.universalpush.firebase.provides.FirebasePushProvider

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use re-reads the shadow of the current NotificationManager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.setupService(PushService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
    }

    private fun posted(tag: String): Notification? = notifications.getNotification(tag, 1)

    @Test
    fun initWithShippedBuildConfigRunsFcmOnly() {
        startPushAfresh(app)
        assertTrue(Push.enabled)
        // With the shipped build config only the FCM provider is set up and no RuStore client
        // exists.
        assertTrue(Push.firebase is FirebasePushProvider)
        assertNull(Push.rustore)
    }

    @Test
    fun messagePushIsShownOncePerMessageId() {
        push("kind" to "message", "tag" to "chat:1", "messageId" to "m-1", "title" to "Команда", "body" to "Привет",
            "author" to "Анна", "url" to "/chat/1")
        val shown = posted("chat:1")!!
        assertEquals(Notifications.CHANNEL_MESSAGES, shown.channelId)
        // Worked case: url "/chat/1" opens appUrl followed by "/chat/1".
        assertEquals("${AppConfig.appUrl(app)}/chat/1", shadowOf(shown.contentIntent).savedIntent.dataString)

        // Dedupe goes by messageId rather than tag: m-1 under the new tag "chat:2" is still
        // dropped.
        push("kind" to "message", "tag" to "chat:2", "messageId" to "m-1", "title" to "Команда", "body" to "Привет")
        assertNull(posted("chat:2"))
    }

    @Test
    fun callPushRingsAndCallEndClosesIt() {
        // The channel "c-1" comes from the tag "call:c-1", and the body becomes the caller's name.
        push("kind" to "call", "tag" to "call:c-1", "callId" to "k-1", "title" to "Входящий звонок", "body" to "Анна",
            "declineToken" to "t-1")
        val call = IncomingCalls.current!!
        assertEquals("c-1", call.channelId)
        assertEquals("Анна", call.name)
        assertEquals("t-1", call.declineToken)
        assertEquals(Notifications.CHANNEL_RING, posted("call:c-1")!!.channelId)

        // call_end with the same tag and callId clears both the ringing state and its
        // notification.
        push("kind" to "call_end", "tag" to "call:c-1", "callId" to "k-1")
        assertNull(IncomingCalls.current)
        assertNull(posted("call:c-1"))
        // A late ring of the ended call is not shown again.
        push("kind" to "call", "tag" to "call:c-1", "callId" to "k-1", "body" to "Анна")
        // The ended callId stays remembered, so a late ring for it neither rings nor posts.
        assertNull(IncomingCalls.current)
        assertNull(posted("call:c-1"))
    }

    @Test
    fun nothingIsShownWithoutTagOrWhileTheAppIsOnScreen() {
        push("kind" to "message", "title" to "Без тега")
        // Without a tag nothing at all is posted.
        assertTrue(notifications.allNotifications.isEmpty())

        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        push("kind" to "message", "tag" to "chat:3", "messageId" to "m-3", "title" to "На экране")
        // While MainActivity is resumed, a message is not posted.
        assertNull(posted("chat:3"))
        screen.pause().stop().destroy()
        // A new messageId is needed here; reusing m-3 would be dropped by dedupe rather than
        // shown.
        push("kind" to "message", "tag" to "chat:3", "messageId" to "m-4", "title" to "В фоне")
        assertTrue(posted("chat:3") != null)
    }

    @Test
    fun unsafeUrlPathsFallBackToTheServerAddress() {
        // Each path either leaves the server, climbs with "..", uses a backslash or is a full URL.
        // Each must fall back to the bare app URL, and distinct tags and messageIds stop one case
        // from hiding another.
        for ((n, path) in listOf("//evil.example/x", "/a/../b", "/a\\b", "https://evil.example/").withIndex()) {
            push("kind" to "message", "tag" to "u:$n", "messageId" to "u-$n", "title" to "t", "url" to path)
            // The path is the assertion message, so a failure names the offending input.
            assertEquals(path, AppConfig.appUrl(app), shadowOf(posted("u:$n")!!.contentIntent).savedIntent.dataString)
        }
    }
}

/** Push.init as at a process start: the client allows one init a process, and tests share one. */
fun startPushAfresh(app: android.app.Application) {
    // The flag is a private field of the client object and is cleared by reflection before init
    // runs again.
    RuStoreUniversalPushClient::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        .setBoolean(RuStoreUniversalPushClient, false)
    Push.init(app)
}
