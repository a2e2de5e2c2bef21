// Stand-in for the analytics SDK com.transsion.ga, which no registry serves: it keeps what it is given
// and sends nothing.
package com.transsion.ga

import android.content.Context

object AthenaAnalytics {
    var context: Context? = null
    var channel = ""
    var appId = 0
    var testMode = false
    var debugMode = false

    @JvmStatic
    fun init(context: Context, channel: String, appId: Int, test: Boolean, debug: Boolean) {
        this.context = context
        this.channel = channel
        this.appId = appId
        testMode = test
        debugMode = debug
    }

    @JvmStatic
    fun setTest(test: Boolean) {
        testMode = test
    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        debugMode = debug
    }
}
