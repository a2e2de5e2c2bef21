package com.cloud.tmc.vuid

import android.app.Activity
import android.os.Looper
import com.cloud.tmc.vuid.listener.INotifyTokenRefresh
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import vuid.sdk.client.core.base.util.TaskExecutor
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Waits until the SDK's background queue has run what was queued so far. */
fun drain() {
    val done = CountDownLatch(1)
    TaskExecutor.Holder.instance.execute { done.countDown() }
    check(done.await(10, TimeUnit.SECONDS)) { "background queue stuck" }
}

/** Runs what is posted to the main looper until the condition holds. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun hostActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Sets a token-refresh listener that writes "ok" or "error <code>" for each call. */
fun tokenRefreshEvents() = CopyOnWriteArrayList<String>().also { events ->
    VUID.setTokenRefreshListener(object : INotifyTokenRefresh {
        override fun onSuccess() {
            events += "ok"
        }

        override fun onError(errCode: Int, errMsg: String?) {
            events += "error $errCode"
        }
    })
}
