// A short host app, run on Robolectric as its Android host by `mvn -B -q -Pexample test`: it does what
// an app does with the SDK, against the stand-in API server of stubs/, and prints each step's result.
package example

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.cloud.tmc.vuid.VUID
import com.cloud.tmc.vuid.listener.ActionJsHelper
import com.cloud.tmc.vuid.listener.IJumpLoginListener
import com.cloud.tmc.vuid.listener.INotifyTokenRefresh
import com.cloud.tmc.vuid.listener.IVTokenListener
import com.cloud.tmc.vuid.ui.activity.ActionActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer
import vuid.sdk.client.core.base.util.TaskExecutor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Holds what the host's listeners report; the SDK's threads put into it and next() takes on
     * the test thread.
     */
    private val said = LinkedBlockingQueue<String>()

    /** Lets the SDK's background work and what it posts to the main thread run. */
    private fun settle() {
        // Queues a marker on the SDK's single background thread; tasks run in order, so the
        // countdown means all earlier queued work is done.
        val done = CountDownLatch(1)
        TaskExecutor.Holder.instance.execute { done.countDown() }
        done.await()
        // Then runs what that work posted to the main looper, such as listener calls.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun next(): String {
        // Keeps settling until a listener has said something, since a callback may need both
        // queues to run before it arrives.
        while (said.isEmpty()) settle()
        return said.take()
    }

    @Test
    fun run() {
        ApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Build comes first: BeforeInitTest expects a setUID made before it to store nothing.
        VUID.Builder(app).setAppId("demo-app").setTest(true).build()
        VUID.setUID("player-42", true)
        VUID.setCounutryCode("NG")
        VUID.setSchemaUrl("demo://home")
        VUID.setTokenRefreshListener(object : INotifyTokenRefresh {
            override fun onSuccess() = said.put("token ready")
            override fun onError(errCode: Int, errMsg: String?) = said.put("token error $errCode $errMsg")
        })
        VUID.setJumpLoginListener(object : IJumpLoginListener {
            override fun jumpLogin() = said.put("host asked to show its login")
        })

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opening the page starts the first token fetch, whose result reaches the token-refresh
        // listener; next() waits for it.
        VUID.launchAwardListCenter(host)
        println("open award list: ${next()}, vToken ${VUID.getVTokenFromMemory()}")
        // Robolectric does not start the launched activity itself, so the page is built from the
        // intent the host recorded.
        val page = Robolectric.buildActivity(ActionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // ActionActivity sets its web view as the content view, so it is the content frame's first
        // child.
        val webView = page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        println("page loaded: ${shadowOf(webView as android.webkit.WebView).lastLoadedUrl}")
        val bridge = shadowOf(webView).getJavascriptInterface("vuid") as ActionJsHelper
        // The bridge is called off the main thread, as page script would call it; getGaid must not
        // run on the main looper.
        val bridgeThread = Thread {
            bridge.run {
                println("bridge: vuid ${getVuid()}, suid ${getSuid()}, country ${getCountryCode()}, schema ${getSchemaUrl()}")
                println("bridge: logged in ${isCheckHostLogined()}, language ${getLanguage()}, gaid ${getGaid()}")
                println("bridge: SDK ${getSDKVersionNum()} / ${getAppVersion()}")
                jumpHostLogin()
            }
        }
        bridgeThread.start()
        bridgeThread.join()
        // jumpHostLogin reaches the host's listener through the main looper, which next() idles.
        println("bridge jumpHostLogin: ${next()}")

        VUID.gameTrying("trial-auth", 120L, "2026-12-16 09:00:00")
        VUID.browserMission("browse-auth", VUID.ACTION_TYPE_BROWSER, "2026-12-16 09:05:00")
        // Waits for both reports to be sent before reading what the server accepted.
        settle()
        ApiServer.reports.forEach { println("server received: $it") }

        VUID.getLatestVToken(object : IVTokenListener {
            override fun onSuccess(vToken: String?, result: Boolean) = said.put("vToken $vToken, fetched now: $result")
            override fun onFailure(errCode: Int, errMsg: String?) = said.put("vToken failed $errCode $errMsg")
        })
        println("getLatestVToken: ${next()}")
        VUID.getToken(app)
        println("getToken: ${next()}")

        VUID.logOut()
        settle()
        // logOut clears the token at once and sends the server logout in the background, so settle
        // runs before sessions are counted.
        println("logOut: vToken '${VUID.getVTokenFromMemory()}', server sessions ${ApiServer.sessions.size}")
    }
}
