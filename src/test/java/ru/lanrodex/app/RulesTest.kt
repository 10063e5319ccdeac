/*
 * Checks pure decision rules on their own. These cover UpdatePolicy version comparison, release
 * choice under floor, channel and rollout, and how the stored minimum carries over; AppConfig URL
 * normalisation and fallback; refusal of internal hosts or other schemes when fetching icons and
 * shared files; ShownMessages forgetting old ids; and call tag parsing and mode validation.
 */
package ru.lanrodex.app

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.lanrodex.app.update.UpdatePolicy
import ru.lanrodex.app.update.UpdatePolicy.Fetch
import ru.lanrodex.app.update.UpdatePolicy.Installed
import ru.lanrodex.app.update.UpdatePolicy.Release

/** The rules the jobs rest on: update policy, server addresses, hosts, dedupe, tags. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Installed build 1.0.13 with code 14; "install-1" is the id that rollout decisions are hashed
     * from.
     */
    private val installed = Installed("1.0.13", 14, "install-1")
    private fun release(version: String, code: Int, percent: Int = 100) = Release(version, code, "v.apk", "sha", 1, percent)

    @Test
    fun updatePolicyDecisions() {
        // Versions compare by number per part: 9 < 10, so 0.13.9 is older even though it sorts
        // later as text.
        assertTrue(UpdatePolicy.older("0.13.9", "0.13.10"))
        // A "v" prefix and a missing patch part do not make "v1.2" older than "1.2.0".
        assertFalse(UpdatePolicy.older("v1.2", "1.2.0"))
        // Above the floor: the stable release, only inside its rollout share.
        assertEquals("1.0.14", UpdatePolicy.decide(installed, "latest", "1.0.0", release("1.0.14", 15)).release?.version)
        assertNull(UpdatePolicy.decide(installed, "latest", null, release("1.0.14", 15, percent = 0)).release)
        // Below the floor: rollout is ignored and, on beta, the newer qualifying beta wins.
        val below = UpdatePolicy.decide(installed, "beta", "1.0.14", release("1.0.14", 15, 0), release("1.0.15", 16))
        assertEquals("1.0.15", below.release?.version)
        assertTrue(below.mandatory && below.required)
        // Below the floor with nothing that reaches it: required, but nothing to fetch.
        val stuck = UpdatePolicy.decide(installed, "latest", "9.0.0", release("1.0.14", 15))
        assertTrue(stuck.required && !stuck.mandatory)
        // The beta channel takes the second minimum and latest takes the first.
        assertEquals("1.5.0", UpdatePolicy.minVersionFor("1.4.0", "1.5.0", "beta"))
        assertEquals("1.4.0", UpdatePolicy.minVersionFor("1.4.0", "1.5.0", "latest"))
        // A failed fetch keeps the previous minimum; a missing policy clears it.
        assertEquals("1.4.0", UpdatePolicy.nextMinVersion("1.4.0", Fetch.FAILED, null))
        assertNull(UpdatePolicy.nextMinVersion("1.4.0", Fetch.MISSING, "2.0.0"))
        // Rollout is deterministic per install id; 100 includes every install and 0 none.
        assertEquals(UpdatePolicy.inRollout("install-1", 40), UpdatePolicy.inRollout("install-1", 40))
        assertTrue(UpdatePolicy.inRollout("x", 100) && !UpdatePolicy.inRollout("x", 0))
    }

    @Test
    fun serverAddresses() {
        // Worked case: spaces are trimmed, the host is lowercased, https is added, and path and
        // query are dropped.
        assertEquals("https://example.org", AppConfig.normalizeUrl(" Example.ORG/chat?x=1 "))
        // Plain http is refused except for localhost, which keeps its port.
        assertNull(AppConfig.normalizeUrl("http://example.org"))
        assertEquals("http://localhost:8080", AppConfig.normalizeUrl("http://localhost:8080/x"))
        assertNull(AppConfig.normalizeUrl("  "))
        val app = RuntimeEnvironment.getApplication()
        AppConfig.setAppUrl(app, "http://example.org")
        // A refused stored address falls back to defaultAppUrl.
        assertEquals(AppConfig.defaultAppUrl, AppConfig.appUrl(app))
        AppConfig.setAppUrl(app, null)
        app.getSharedPreferences("voices", 0).edit().putString("updateUrl", "http://updates.example").commit()
        // A plain-http update address is likewise ignored.
        assertNull(AppConfig.updateUrl(app))
        app.getSharedPreferences("voices", 0).edit().remove("updateUrl").commit()
    }

    @Test
    fun internalHostsAreNeverFetched() {
        assertTrue(Notifications.isInternal("172.31.0.1") && !Notifications.isInternal("172.32.0.1"))
        assertTrue(Notifications.isInternal("printer.local"))
        // An uppercase LOCALHOST and a plain-http address both yield no icon.
        assertNull(Notifications.loadIcon("https://LOCALHOST/a.png"))
        assertNull(Notifications.loadIcon("http://files.test.example/a.png"))
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "rules").apply { mkdirs() }
        // A private IP and a non-HTTP scheme both yield no downloaded file.
        assertNull(Share.download("https://192.168.1.2/a", "a", "", dir))
        assertNull(Share.download("ftp://files.test.example/a", "a", "", dir))
    }

    @Test
    fun shownMessagesForgetTheLeastRecentBeyondTheLimit() {
        assertTrue(ShownMessages.markShown("first"))
        assertFalse(ShownMessages.markShown("first"))
        for (i in 0 until 200) ShownMessages.markShown("rules-$i")
        // After 200 newer ids, "first" has been forgotten and counts as new again.
        assertTrue(ShownMessages.markShown("first"))
    }

    @Test
    fun callTags() {
        assertEquals("c-1", IncomingCalls.channelOf(IncomingCalls.tagOf("c-1")))
        // An empty channel and a non-"call:" prefix both parse to null.
        assertNull(IncomingCalls.channelOf("call:"))
        assertNull(IncomingCalls.channelOf("chat:c-1"))
        val app = RuntimeEnvironment.getApplication()
        // An unknown mode is refused and the mode still reads MODE_SCREEN.
        assertFalse(IncomingCalls.setMode(app, "loud"))
        assertEquals(IncomingCalls.MODE_SCREEN, IncomingCalls.mode(app))
    }
}
