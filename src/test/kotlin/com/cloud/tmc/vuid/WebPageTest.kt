/*
 * Opens the SDK's web pages as a host would and checks what their JavaScript bridge answers. Each
 * page is launched from one host activity, then built from the intent it recorded. The bridge is
 * read from the web view's registered vuid interface. Its answers are compared with the host's
 * settings and with the session ApiServer issued.
 */
package com.cloud.tmc.vuid

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.cloud.tmc.vuid.listener.ActionJsHelper
import com.cloud.tmc.vuid.listener.IJumpLoginListener
import com.cloud.tmc.vuid.ui.activity.ActionActivity
import com.tmc.webview.ActionWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer
import vuid.sdk.client.core.AppConfig
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    /**
     * Built once per test instance, before setUp runs.
     */
    private val host = hostActivity()

    @Before
    fun setUp() {
        ApiServer.start()
        // Lets work still queued from earlier calls finish before the SDK is built again.
        drain()
        VUID.Builder(RuntimeEnvironment.getApplication()).setAppId("app1").setTest(true).build()
    }

    /** Starts the page that the launch asked for and gives its web view. */
    private fun startedPage(launch: (Activity) -> Unit): ActionWebView {
        launch(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ActionActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(ActionActivity::class.java, intent).setup().get()
        return page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ActionWebView
    }

    @Test
    fun launchesOpenTheirPageWithTheBridge() {
        // Each launch must open its own path under the test address and register the bridge.
        for ((launch, path) in listOf<Pair<(Activity) -> Unit, String>>(
            VUID::launchAwardListCenter to "awardlist", VUID::launchAhaActivity to "aha",
            VUID::launchXShareActivity to "xshare"
        )) {
            val webView = startedPage(launch)
            assertEquals("http://h5.test.vuid.example/activity/$path", shadowOf(webView).lastLoadedUrl)
            assertNotNull(shadowOf(webView).getJavascriptInterface("vuid") as ActionJsHelper)
        }
        // Expects WebView debugging on after a build with the test flag.
        assertTrue(ActionWebView.debugEnabled)
    }

    @Test
    fun bridgeAnswersWhatTheHostSetAndTheServerGave() {
        VUID.setUID("u1", false)
        VUID.setCounutryCode("NG")
        val events = tokenRefreshEvents()
        val bridge = shadowOf(startedPage(VUID::launchAwardListCenter)).getJavascriptInterface("vuid") as ActionJsHelper
        await { events.isNotEmpty() }
        val session = ApiServer.sessions.getValue(VUID.getVTokenFromMemory())
        assertEquals(session.vuid, bridge.getVuid())
        assertEquals(session.suid, bridge.getSuid())
        // With AppConfig.suid cleared, the bridge is still expected to answer the session's suid.
        AppConfig.suid = ""
        assertEquals(session.suid, bridge.getSuid())
        assertEquals("NG", bridge.getCountryCode())
        assertEquals("", bridge.getSchemaUrl())
        assertEquals("en-US", bridge.getLanguage())
        assertEquals("10357", bridge.getSDKVersionNum())
        assertEquals("1.0.3.5.7", bridge.getAppVersion())
        // getGaid runs on another thread because the advertising-ID client refuses the main
        // thread.
        assertTrue(Executors.newSingleThreadExecutor().submit<String?> { bridge.getGaid() }.get()!!.isNotEmpty())

        assertEquals(true, bridge.isCheckHostLogined())
        var jumpedOn: Thread? = null
        VUID.setJumpLoginListener(object : IJumpLoginListener {
            override fun jumpLogin() {
                jumpedOn = Thread.currentThread()
            }
        })
        // isCheckHostLogined is expected true with no jump listener here, and false once one is
        // set.
        assertEquals(false, bridge.isCheckHostLogined())
        // Called from another thread, as page script would call it; await then runs what it posted
        // to the main looper.
        Thread { bridge.jumpHostLogin() }.apply { start() }.join()
        await { jumpedOn != null }
        assertSame(Looper.getMainLooper().thread, jumpedOn)
    }
}
