// Stand-in for the base class of the web container's JavaScript bridges (see ActionWebView.kt).
package com.tmc.webview

abstract class CoreJsBridge
