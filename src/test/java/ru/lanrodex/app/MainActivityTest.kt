package ru.lanrodex.app

import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.lanrodex.app.update.UpdateActivity
import ru.lanrodex.app.update.Updater

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun loadsAppUrlAndShowsOfflinePanelOnMainFrameError() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val web = activity.findViewById<WebView>(R.id.web)
        // After setup and one looper pass, the last URL handed to the WebView is the configured
        // app URL.
        assertEquals(AppConfig.appUrl(activity), shadowOf(web).lastLoadedUrl)

        // No page engine runs under Robolectric, so the activity's own WebViewClient is called
        // directly with a hand-made request and error.
        val client = shadowOf(web).webViewClient
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(AppConfig.appUrl(activity))
            // Only a main-frame failure is expected to switch the page to the offline panel.
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        client.onReceivedError(web, request, error)
        val offline = activity.findViewById<View>(R.id.offline)
        assertEquals(View.VISIBLE, offline.visibility)
        // onPageFinished after a failed load keeps the panel up.
        client.onPageFinished(web, AppConfig.appUrl(activity))
        assertEquals(View.VISIBLE, offline.visibility)

        val reloadsBefore = shadowOf(web).reloadInvocations
        activity.findViewById<View>(R.id.retry).performClick()
        // Each retry click triggers exactly one WebView reload.
        assertEquals(reloadsBefore + 1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun requiredUpdateOpensTheUpdateScreen() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The policy lambda reads the var each time it is served, so reassigning floor later
        // changes the server's answer. Each answer is an HTTP status paired with a body, and a
        // 9.0.0 minimum is meant to exceed the installed build.
        var floor = 200 to """{"minVersion": "9.0.0"}""".toByteArray()
        val policy = { floor }
        TestHttps(mapOf("/android/policy.json" to policy)).use { server ->
            app.getSharedPreferences("voices", 0).edit().putString("updateUrl", server.url("updates.test.example")).commit()
            Updater.init(app)
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            Updater.checkNow()
            val until = System.currentTimeMillis() + 15_000
            var opened: android.content.Intent? = null
            // The check completes asynchronously, so the loop keeps idling the main looper and
            // polling started activities until one appears or 15 seconds pass.
            while (opened == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                opened = shadowOf(screen.get()).nextStartedActivity
                Thread.sleep(10)
            }
            assertEquals(UpdateActivity::class.java.name, opened!!.component!!.className)
            screen.pause().stop().destroy()
            // Without a floor the next check clears "required" again for the other tests.
            floor = 404 to ByteArray(0)
            Updater.checkNow()
            // This wait shares the same deadline, so it can end with required still set; no
            // assertion follows.
            while (Updater.state().required && System.currentTimeMillis() < until) Thread.sleep(10)
            app.getSharedPreferences("voices", 0).edit().remove("updateUrl").commit()
            // Re-initialising without the override sends Updater back to its default update
            // address.
            Updater.init(app)
        }
    }
}
