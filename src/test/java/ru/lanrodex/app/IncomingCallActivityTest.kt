/*
 * Robolectric tests for the incoming call screen. Each test rings a call through
 * IncomingCalls.show and opens IncomingCallActivity from the notification's full-screen intent. It
 * then checks answer, decline and dismissal against three things: the activity that gets started,
 * IncomingCalls.current, and what MainActivity.takeCallAction returns afterwards.
 * IncomingCalls.current is process-wide, so the @After hook ends any leftover call before the next
 * test.
 */
package ru.lanrodex.app

import android.app.NotificationManager
import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IncomingCallActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun endCall() {
        // Dismissing by the current call's own channel clears a call that a failed or declining
        // test left ringing; idling the main looper lets the posted finish of the screen run.
        IncomingCalls.current?.let { IncomingCalls.dismiss(app, it.channelId) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Rings as a call push does and opens the screen from the notification's full-screen intent. */
    private fun ring(channelId: String, title: String, name: String, declineToken: String? = null): IncomingCallActivity {
        // The call id is "k-" plus the channel, so the decline test can expect "k-c-4"; show must
        // return true or there is no notification to open.
        assertTrue(IncomingCalls.show(app, IncomingCall(channelId, "k-$channelId", title, name, declineToken, null)))
        // The notification is found by tag "call:<channel>" and id 1, the same tag form that
        // IncomingCalls.tagOf produces.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("call:$channelId", 1)
        // The saved intent of the full-screen PendingIntent is what the system would launch when
        // the phone rings.
        val intent = shadowOf(notification.fullScreenIntent).savedIntent
        return Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheCallAndAnswerOpensMainActivityWithTheChannel() {
        // Worked case: the push title "Входящий звонок · Команда" yields the screen title "Звонок
        // в «Команда»", and the name "анна" yields the initial "А".
        val screen = ring("c-1", "Входящий звонок · Команда", "анна")
        assertEquals("анна", screen.name.text)
        assertEquals("Звонок в «Команда»", screen.title.text)
        assertEquals("А", screen.initial.text)

        screen.findViewById<View>(R.id.answer).performClick()
        assertTrue(screen.isFinishing)
        // The answer click starts an ACTION_ANSWER intent; it is fed to MainActivity unchanged.
        val answer = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCalls.ACTION_ANSWER, answer.action)
        val main = Robolectric.buildActivity(MainActivity::class.java, answer).setup()
        // Once the answer has reached MainActivity, no call is left ringing.
        assertNull(IncomingCalls.current)
        // The pending action is a JSON object naming the action and the channel; null would mean
        // nothing was handed over.
        val action = main.get().takeCallAction()!!
        assertEquals("answer", action.getString("action"))
        assertEquals("c-1", action.getString("channelId"))
        main.pause().stop().destroy()
    }

    @Test
    fun directCallTitleAndClosingWhenTheCallEnds() {
        // A title with no " · " part falls back to the direct-call title.
        val screen = ring("c-2", "Входящий звонок", "Борис")
        assertEquals("Личный звонок", screen.title.text)
        IncomingCalls.dismiss(app, "c-2")
        // Finishing on dismissal only happens once the main looper runs the posted work.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun answerIntentForAnotherChannelClosesWithoutAnswering() {
        val screen = ring("c-5", "Входящий звонок", "Дина")
        // The answer names "c-6" while "c-5" rings, so the screen closes and starts nothing.
        screen.onNewIntent(android.content.Intent(app, IncomingCallActivity::class.java)
            .setAction(IncomingCalls.ACTION_ANSWER).putExtra(IncomingCalls.EXTRA_CHANNEL, "c-6"))
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun declineWithoutPageOrTokenIsKeptForThePage() {
        val screen = ring("c-3", "Входящий звонок", "Вера")
        // With no decline token, the decline is kept and handed to the next MainActivity even
        // though it is started without an answer intent.
        screen.findViewById<View>(R.id.decline).performClick()
        assertTrue(screen.isFinishing)
        assertNull(IncomingCalls.current)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("decline", main.get().takeCallAction()!!.getString("action"))
        main.pause().stop().destroy()
    }

    @Test
    fun declineWithTokenIsPostedToTheServer() {
        // Port 0 lets the OS pick a free port; the handler records the JSON body and answers 204
        // with -1, meaning no response body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        var body: JSONObject? = null
        server.createContext("/api/push/call/decline") { exchange ->
            body = JSONObject(exchange.requestBody.readBytes().decodeToString())
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            // The app URL points at the local server for this test only; the finally block resets
            // it to null.
            AppConfig.setAppUrl(app, "http://127.0.0.1:${server.address.port}")
            val done = java.util.concurrent.CountDownLatch(1)
            ring("c-4", "Входящий звонок", "Глеб", declineToken = "t-4")
            // The callback counts the latch down once the decline request is done; the wait is
            // capped at 10 seconds.
            IncomingCalls.decline(app, "c-4") { done.countDown() }
            assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS))
            assertEquals("t-4", body!!.getString("token"))
            // The server receives the token carried by the push and the call id built in ring.
            assertEquals("k-c-4", body!!.getString("callId"))
        } finally {
            server.stop(0)
            AppConfig.setAppUrl(app, null)
        }
    }
}
