package com.cloud.tmc.vuid.ui.activity

import android.app.Activity
import android.os.Bundle
import com.cloud.tmc.vuid.listener.ActionJsHelper
import com.tmc.webview.ActionWebView

/** Shows the page of the extra "web_url", whose script reaches the SDK as window.vuid. */
class ActionActivity : Activity() {

    private lateinit var webView: ActionWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = ActionWebView(this)
        webView.addJavascriptInterface(object : ActionJsHelper() {}, "vuid")
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("web_url").orEmpty())
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
