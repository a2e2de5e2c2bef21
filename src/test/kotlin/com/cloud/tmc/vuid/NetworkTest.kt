/*
 * Runs the SDK's network paths against ApiServer: reports sent under the current token, retries of
 * refused reports, a token taken from the page, the cache or the server, failure after refused
 * attempts, and the end of a session. Each test first builds the SDK with the test flag and waits
 * for queued work. It then clears the server's records, so only its own requests are seen.
 */
package com.cloud.tmc.vuid

import api.endpoints.ApiUrls
import com.cloud.tmc.vuid.listener.IVTokenListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.ApiServer
import stubs.server.ApiServer.Report
import vuid.sdk.client.core.AppConfig
import vuid.sdk.client.core.common.AppEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The SDK's stored preferences, read and edited directly to age or plant a token.
     */
    private val preferences = app.getSharedPreferences("vuidSPUtils", 0)
    private val answers = CopyOnWriteArrayList<String>()
    private val vTokenListener = object : IVTokenListener {
        override fun onSuccess(vToken: String?, result: Boolean) {
            answers += "$vToken $result"
        }

        override fun onFailure(errCode: Int, errMsg: String?) {
            answers += "failure $errCode"
        }
    }
    private lateinit var events: MutableList<String>

    @Before
    fun setUp() {
        ApiServer.start()
        VUID.Builder(app).setAppId("app1").setTest(true).build()
        VUID.setUID("u1", true)
        // Waits for work queued by build and setUID before the records are cleared, so that work
        // is not counted.
        drain()
        ApiServer.requests.clear()
        ApiServer.reports.clear()
        events = tokenRefreshEvents()
    }

    /** Opens a page as a host does, which fetches the first token. */
    private fun openPage(): String {
        val before = events.size
        VUID.launchAwardListCenter(hostActivity())
        await { events.size > before }
        return VUID.getVTokenFromMemory()
    }

    @Test
    fun reportsReachTheServerUnderTheCurrentToken() {
        openPage()
        // Report fields reach the server as strings, so 0L is expected as "0".
        VUID.gameTrying("auth1", 0L, "", "third1")
        VUID.browserMission("auth2", 0, "2026-12-16 10:00")
        drain()
        val vuid = ApiServer.sessions.getValue(VUID.getVTokenFromMemory()).vuid
        assertEquals(listOf(
            Report("gameTrying", vuid, mapOf("actionAuthCode" to "auth1", "tryingSecond" to "0", "thirdTryingActionCode" to "third1")),
            Report("actionFinished", vuid, mapOf("actionAuthCode" to "auth2", "actionType" to "0", "actionTime" to "2026-12-16 10:00"))
        ), ApiServer.reports)
    }

    @Test
    fun eachRefusedReportIsSentAtMostThreeTimes() {
        // No page was opened, so there is no token and the server refuses each report; two game
        // reports sent three times each make six requests.
        VUID.gameTrying("auth1", 30L)
        VUID.gameTrying("auth1", 30L)
        VUID.browserMission("auth2", VUID.ACTION_TYPE_BROWSER)
        drain()
        assertEquals(6, ApiServer.requests.count { it == "gameTrying" })
        assertEquals(3, ApiServer.requests.count { it == "actionFinished" })
        assertTrue(ApiServer.reports.isEmpty())
    }

    @Test
    fun tokenComesFromThePageThenFromTheCacheOrTheServer() {
        val first = openPage()
        assertEquals(listOf("federatedLogin"), ApiServer.requests)
        assertEquals(ApiServer.sessions.getValue(first).suid, AppConfig.suid)
        assertEquals(first, ApiUrls.getSessionToken())

        VUID.getLatestVToken(vTokenListener)
        VUID.getToken(app)
        // A fresh cached token is answered at once, with false for not fetched now, so no await is
        // needed.
        assertEquals(listOf("$first false"), answers)
        assertEquals(listOf("ok", "ok"), events)

        // Ages the fetch time to one millisecond past five hours (18,000,000 ms), so the next call
        // fetches a new token.
        preferences.edit().putLong("vTokenTime", System.currentTimeMillis() - 5 * 60 * 60 * 1000 - 1).commit()
        VUID.getLatestVToken(vTokenListener)
        await { answers.size == 2 }
        val second = VUID.getVTokenFromMemory()
        assertNotEquals(first, second)
        assertEquals("$second true", answers[1])
        assertEquals(second, ApiUrls.getSessionToken())
        // The server drops the old session when it refreshes, so the first token no longer works.
        assertFalse(first in ApiServer.sessions)
    }

    @Test
    fun getTokenReportsAnErrorAfterThreeRefusedAttempts() {
        // Rebuilding without an appId gets every login refused, since the server needs an appId.
        VUID.Builder(app).build()
        preferences.edit().putString("vTokenInfo", "unknown").putLong("vTokenTime", 1).commit()
        VUID.getToken(app)
        await { events.isNotEmpty() }
        assertEquals(listOf("error 401"), events)
        // The planted token's refresh is refused and drops it; both logins that follow are refused
        // too, three attempts in all.
        assertEquals(listOf("refreshVuidToken", "federatedLogin", "federatedLogin"), ApiServer.requests)
        preferences.edit().putString("vTokenInfo", "unknown").commit()
        VUID.getToken(app)
        await { events.size == 2 }
        // A second call again makes three attempts, six requests in all.
        assertEquals(6, ApiServer.requests.size)
    }

    @Test
    fun logOutAndANewUidEndTheSessionHereAndOnTheServer() {
        val first = openPage()
        VUID.logOut()
        drain()
        assertFalse(first in ApiServer.sessions)
        assertEquals("", AppConfig.getVToken())
        assertEquals("", AppConfig.suid)
        assertNull(AppEnvironment.userSession)
        VUID.getLatestVToken(vTokenListener)
        VUID.getToken(app)
        drain()
        // After logOut neither call reaches a listener; the only event is still the one from
        // opening the page.
        assertTrue(answers.isEmpty())
        assertEquals(listOf("ok"), events)

        val second = openPage()
        assertEquals(listOf("ok", "ok"), events)
        // A new uid ends the current session both here and on the server.
        VUID.setUID("u2", true)
        drain()
        assertFalse(second in ApiServer.sessions)
        assertEquals("", AppConfig.getVToken())
    }
}
