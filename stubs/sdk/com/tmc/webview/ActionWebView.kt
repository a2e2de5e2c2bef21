// Stand-in for the maker's web container com.tmc.webview, which no registry serves: a plain WebView
// with JavaScript on.
package com.tmc.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled")
class ActionWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
    }

    companion object {
        var debugEnabled = false
            private set

        /** Turns WebView debugging on or off. */
        @JvmStatic
        fun setDebug(debug: Boolean) {
            debugEnabled = debug
            setWebContentsDebuggingEnabled(debug)
        }
    }
}
