/*
 * Writes SDK messages to the Android log under one tag; plain log lines appear only while isDebug
 * is set.
 */
package vuid.sdk.client.core.base.util

import android.util.Log

object VuidLogger {
    private const val TAG = "VUID"
    var isDebug = false

    fun log(msg: String) {
        if (isDebug) Log.d(TAG, msg)
    }

    fun logWarn(msg: String) {
        Log.w(TAG, msg)
    }

    fun logError(msg: String) {
        Log.e(TAG, msg)
    }
}
