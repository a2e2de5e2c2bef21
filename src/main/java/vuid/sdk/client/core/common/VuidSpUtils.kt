package vuid.sdk.client.core.common

import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap

class VuidSpUtils(private val name: String, private val mode: Int) {
    /** The app's preferences of this name; null until AppEnvironment knows the app. */
    val sharedPreferences: SharedPreferences?
        get() = AppEnvironment.application?.getSharedPreferences(name, mode)

    companion object {
        val instanceMap = ConcurrentHashMap<String, VuidSpUtils>()
    }
}
