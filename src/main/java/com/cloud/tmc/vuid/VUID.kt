/*
 * Public SDK entry points, most of which forward to AppConfig. A Builder collects the Application
 * and the init options, and build() stores the Application and calls AppConfig.init. setUID and
 * logOut check AppConfig.initialized and return with a warning if it is false, so build must run
 * before them. The reporting, token, listener and web-page calls do not check initialization and
 * read or write AppConfig's shared state directly.
 */
package com.cloud.tmc.vuid

import vuid.sdk.client.core.AppConfig
import vuid.sdk.client.core.base.util.VuidLogger as Logger
import android.app.Activity
import android.app.Application
import android.content.Context
import com.cloud.tmc.vuid.listener.IGetPageExposureInfoListener
import com.cloud.tmc.vuid.listener.IJumpLoginListener
import com.cloud.tmc.vuid.listener.INotifyTokenRefresh
import com.cloud.tmc.vuid.listener.IVTokenListener
import com.cloud.tmc.vuid.util.ThreadUtils
import com.tmc.webview.ActionWebView

/**
 * VUID SDK 主类（Builder 模式初始化）
 */
class VUID private constructor() {

    /**
     * Builder 模式构造器
     */
    class Builder(private val app: Application) {
        /**
         * Stays null unless setAppId is called, and is passed to AppConfig.init unchanged, null
         * included.
         */
        private var mAppId: String? = null
        private var mPackageName: String? = null
        /**
         * Defaults to true, so AppConfig.init receives true unless initHttpRequestor(false) is
         * called before build.
         */
        private var mInitHttpRequestor: Boolean = true

        fun setAppId(appId: String?): Builder = apply { mAppId = appId }
        fun setPackageName(packageName: String?): Builder = apply { mPackageName = packageName }
        /**
         * Writes AppConfig.isTest at once rather than at build; ApiUrls.baseUrl reads isTest only
         * when ApiUrls is first loaded, so this must be called before that to pick the
         * environment.
         */
        fun setTest(testMode: Boolean): Builder = apply { AppConfig.isTest = testMode }
        /**
         * Returns Unit rather than the Builder, so it cannot be chained and must be a separate
         * statement before build.
         */
        fun initHttpRequestor(init: Boolean) { mInitHttpRequestor = init }

        fun build() {
            APPLICATION = app
            AppConfig.init(app, mAppId, mPackageName, mInitHttpRequestor)
        }
    }

    companion object {
        const val ACTION_TYPE_BROWSER = 1             // 浏览类任务
        const val ACTION_TYPE_GAME_DOWNLOAD = 2       // 下载游戏任务
        const val ACTION_TYPE_ACTIVITY_MISSION = 3    // 活动任务

        /**
         * Null until a Builder's build runs; getApplication logs an error in that case but still
         * returns null.
         */
        private var APPLICATION: Application? = null

        /** 获取应用 Application 实例 */
        fun getApplication(): Application? {
            if (APPLICATION == null) {
                Logger.logError("请先初始化 vuid")
            }
            return APPLICATION
        }

        /** 设置 UID */
        fun setUID(uid: String?, isLogined: Boolean) {
            // A null uid is stored as an empty string.
            val newUid = uid ?: ""
            if (!AppConfig.initialized) {
                Logger.logWarn("Please initialize first...")
                return
            }
            // The session is cleared before uid and isLogined are replaced, even when the same uid
            // is passed again.
            AppConfig.loginManager.clearSession()
            AppConfig.uid = newUid
            AppConfig.isLogined = isLogined
        }

        /** 设置国家代码 */
        fun setCounutryCode(countryCode: String?) {
            AppConfig.countryCode = countryCode
        }

        /** 设置 Schema URL */
        fun setSchemaUrl(schemaUrl: String?) {
            AppConfig.schemaUrl = schemaUrl
        }

        /** 退出登录 */
        fun logOut() {
            if (!AppConfig.initialized) {
                Logger.logWarn("Please initialize first...")
                return
            }
            // Only the session is cleared; uid and isLogined keep their current values.
            AppConfig.loginManager.clearSession(null)
        }

        /** 设置跳转登录监听 */
        fun setJumpLoginListener(listener: IJumpLoginListener?) {
            // A null listener is ignored, so an existing listener cannot be cleared here, unlike
            // setTokenRefreshListener, which stores null.
            listener ?: return
            AppConfig.jumpLoginListener = listener
        }

        /** 设置页面曝光信息监听 */
        fun setGetPageExposureInfoListener(listener: IGetPageExposureInfoListener?) {
            listener ?: return
            AppConfig.pageExposureInfoListener = listener
        }

        /** 游戏试玩上报 */
        @JvmOverloads
        fun gameTrying(
            actionAuthCode: String?,
            tryingSecond: Long?,
            tryStartTime: String? = "",
            thirdTryingActionCode: String? = ""
        ) {
            AppConfig.reportTrying(actionAuthCode, tryingSecond, tryStartTime, thirdTryingActionCode)
        }

        /** 浏览任务上报 */
        @JvmOverloads
        fun browserMission(
            actionAuthCode: String?,
            actionType: Int?,
            actionTime: String? = "",
            thirdActionCode: String? = ""
        ) {
            AppConfig.reportAction(actionAuthCode, actionType, actionTime, thirdActionCode)
        }

        /** 获取最新 Token */
        fun getToken(context: Context) {
            // Does nothing while the stored VToken is blank; otherwise the retry counter is reset
            // to 0 so ensureVToken starts a fresh retry sequence.
            if (AppConfig.getVToken().isBlank()) return
            AppConfig.vTokenRetryCount = 0
            AppConfig.ensureVToken(context)
        }

        /** 获取最新 VToken 回调 */
        fun getLatestVToken(vTokenListener: IVTokenListener?) {
            // Like getToken, returns without calling the listener when the stored VToken is blank.
            if (AppConfig.getVToken().isBlank()) return
            AppConfig.fetchVToken(vTokenListener)
        }

        /** 获取内存中的 VToken */
        fun getVTokenFromMemory(): String = AppConfig.getVTokenFromMemory()

        /** 设置 Token 刷新监听 */
        fun setTokenRefreshListener(listener: INotifyTokenRefresh?) {
            AppConfig.tokenRefreshListener = listener
        }

        /** 主动通知页面曝光信息 */
        fun getPageExposureInfo(activityId: String?, activityName: String?) {
            // A no-op until a page exposure listener has been set.
            AppConfig.pageExposureInfoListener?.getPageExposureInfo(activityId, activityName)
        }

        /** 通过 WebView 打开页面 */
        fun launchWebActivity(mActivity: Activity, webUrl: String?) {
            // Both the debug flag and the page open run inside ThreadUtils.runOnUiThread; a null
            // URL is passed on as an empty string.
            ThreadUtils.runOnUiThread {
                ActionWebView.setDebug(AppConfig.isTest)
                AppConfig.openWebUrl(mActivity, webUrl.orEmpty())
            }
        }

        /** 打开奖品列表页面 */
        fun launchAwardListCenter(mActivity: Activity) {
            // The path is appended directly to getWebBaseUrl with no separator inserted, as in the
            // two launchers below.
            launchWebActivity(mActivity, AppConfig.getWebBaseUrl() + "activity/awardlist")
        }

        /** 打开aha页面 */
        fun launchAhaActivity(mActivity: Activity) {
            launchWebActivity(mActivity, AppConfig.getWebBaseUrl() + "activity/aha")
        }

        /** 打开xshare页面 */
        fun launchXShareActivity(mActivity: Activity) {
            launchWebActivity(mActivity, AppConfig.getWebBaseUrl() + "activity/xshare")
        }
    }
}
