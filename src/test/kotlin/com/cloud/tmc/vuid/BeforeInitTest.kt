/*
 * Checks that SDK calls made before any build change nothing: setUID stores no uid or login state,
 * and a page launch shows only a toast and starts no activity.
 */
package com.cloud.tmc.vuid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vuid.sdk.client.core.AppConfig

/** Runs in a JVM of its own (surefire), where nothing has built the SDK. */
@RunWith(RobolectricTestRunner::class)
class BeforeInitTest {
    @Test
    fun callsBeforeBuildChangeNothingAndOpenNoPage() {
        assertNull(VUID.getApplication())
        VUID.setUID("u1", true)
        assertNull(AppConfig.uid)
        assertFalse(AppConfig.isLogined)

        val host = hostActivity()
        VUID.launchWebActivity(host, "http://h5.test.vuid.example/activity/aha")
        assertEquals("Please initialize first...", ShadowToast.getTextOfLatestToast())
        // No recorded intent means no page was opened.
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
