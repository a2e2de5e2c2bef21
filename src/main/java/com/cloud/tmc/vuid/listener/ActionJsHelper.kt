/*
 * Exposes app and device values to page script through @JavascriptInterface methods on a
 * CoreJsBridge subclass, reading them from AppConfig, GaidHelper and the app language helper.
 * Bridge methods are called on a WebView background thread, so the one call with a UI effect is
 * posted to the main thread.
 */
package com.cloud.tmc.vuid.listener

import android.webkit.JavascriptInterface
import com.cloud.tmc.vuid.util.ThreadUtils
import com.cloud.tmc.vuid.util.getAppLanguage
import com.tmc.webview.CoreJsBridge
import vuid.sdk.client.core.AppConfig
import sdk.vuid.core.config.gaid.GaidHelper

abstract class ActionJsHelper : CoreJsBridge(){

    @JavascriptInterface
    fun getLanguage(): String? {
        return getAppLanguage(AppConfig.requireApplication())
    }

    @JavascriptInterface
    fun getGaid(): String? {
        return GaidHelper.getGaid()
    }

    @JavascriptInterface
    fun getVuid(): String? {
        return AppConfig.getVuid()
    }

    //国家号
    @JavascriptInterface
    fun getCountryCode(): String? {
        // A null country code becomes an empty string, so page script gets a string here.
        return AppConfig.countryCode ?: ""
    }

    //schema
    @JavascriptInterface
    fun getSchemaUrl(): String? {
        return AppConfig.schemaUrl ?: ""
    }

    // Without a login listener the host login is treated as already done
    @JavascriptInterface
    fun isCheckHostLogined(): Boolean? {
        // With a listener set, the answer follows AppConfig.isLogined.
        return if (AppConfig.jumpLoginListener == null) true else AppConfig.isLogined
    }

    @JavascriptInterface
    fun jumpHostLogin() {
        // When no listener is set, this posted block does nothing.
        ThreadUtils.runOnUiThread {
            AppConfig.jumpLoginListener?.jumpLogin()
        }
    }

    @JavascriptInterface
    fun getSDKVersionNum(): String? {
        return "10357"
    }

    @JavascriptInterface
    fun getAppVersion(): String? {
        return "1.0.3.5.7"
    }

    // Falls back to the last stored suid when none is held in memory
    @JavascriptInterface
    fun getSuid() : String? {
        // Without the stored key the default empty string comes back; null results only when
        // sharedPreferences is null.
        return if (AppConfig.suid.isEmpty()) AppConfig.storage.sharedPreferences?.getString("vtoken_suid", "") else AppConfig.suid

    }

}
