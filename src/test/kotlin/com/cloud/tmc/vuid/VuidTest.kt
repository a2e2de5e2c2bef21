/*
 * Checks the SDK's setup calls by their effect on AppConfig, RequestSender and the toasts shown.
 * It covers build with and without an appId, setUID, and how each listener setter treats null.
 */
package com.cloud.tmc.vuid

import com.cloud.tmc.vuid.listener.IGetPageExposureInfoListener
import com.cloud.tmc.vuid.listener.IJumpLoginListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import vuid.sdk.client.core.AppConfig
import vuid.sdk.client.core.base.http.RequestSender

@RunWith(RobolectricTestRunner::class)
class VuidTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun buildInitializesWithAppIdPackageAndTestMode() {
        VUID.Builder(app).setAppId("app1").setTest(true).build()
        assertTrue(AppConfig.initialized)
        assertSame(app, VUID.getApplication())
        assertEquals("app1", AppConfig.getAppId())
        assertEquals(app.packageName, AppConfig.appPackageName)
        assertTrue(RequestSender.Holder.instance.isTest)
        // Expects en-US, the tag of the default locale in this run.
        assertEquals("en-US", RequestSender.Holder.instance.language)

        // A later build replaces the earlier settings, here the package name.
        VUID.Builder(app).setAppId("app1").setPackageName("com.host.game").build()
        assertEquals("com.host.game", AppConfig.appPackageName)
    }

    @Test
    fun buildWithoutAppIdStillInitializesAndWarns() {
        VUID.Builder(app).build()
        assertTrue(AppConfig.initialized)
        assertEquals("", AppConfig.getAppId())
        // Build warns by toast rather than failing.
        assertEquals("Please set the appId", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setUidStoresUidAndLoginState() {
        VUID.Builder(app).setAppId("app1").build()
        VUID.setUID("u1", true)
        assertEquals("u1", AppConfig.uid)
        assertTrue(AppConfig.isLogined)
        // A null uid is stored as the empty string.
        VUID.setUID(null, false)
        assertEquals("", AppConfig.uid)
        assertFalse(AppConfig.isLogined)
    }

    @Test
    fun listenerSettersTreatNullTheirOwnWay() {
        val jump = object : IJumpLoginListener {
            override fun jumpLogin() {}
        }
        VUID.setJumpLoginListener(jump)
        // A null jump listener is ignored and the earlier one kept, while a null token-refresh
        // listener clears it.
        VUID.setJumpLoginListener(null)
        assertSame(jump, AppConfig.jumpLoginListener)
        tokenRefreshEvents()
        VUID.setTokenRefreshListener(null)
        assertNull(AppConfig.tokenRefreshListener)

        var seen = ""
        VUID.setGetPageExposureInfoListener(object : IGetPageExposureInfoListener {
            override fun getPageExposureInfo(activityId: String?, activityName: String?) {
                seen = "$activityId/$activityName"
            }
        })
        // The call is passed straight to the host's exposure listener.
        VUID.getPageExposureInfo("7", "Spring")
        assertEquals("7/Spring", seen)
    }
}
