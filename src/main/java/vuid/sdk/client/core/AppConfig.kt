/*
 * Holds the SDK's process-wide state and entry points as one singleton: the Application, appId,
 * package name, token values, listeners and retry counters. init must run first, because it sets
 * the application used by storage and requireApplication, and it marks the SDK as initialized for
 * openWebUrl. Token reads check the in-memory vToken first and fall back to the "vTokenInfo"
 * preference. openWebUrl starts a token fetch and then opens ActionActivity. reportTrying and
 * reportAction run on a background executor, send parameters with an access-token header, and
 * retry failed requests up to three attempts in total.
 */
package vuid.sdk.client.core

import vuid.sdk.client.core.api.ApiClient
import vuid.sdk.client.core.service.ApiImpl
import vuid.sdk.client.core.base.http.RequestSender
import vuid.sdk.client.core.base.util.TaskExecutor
import vuid.sdk.client.core.base.util.VuidLogger
import vuid.sdk.client.core.base.config.DebugConfig
import api.endpoints.ApiUrls
import api.endpoints.ResponseCallback
import vuid.sdk.client.core.common.AppEnvironment
import vuid.sdk.client.core.common.VuidSpUtils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.cloud.tmc.vuid.data.BaseBean
import com.cloud.tmc.vuid.listener.IGetPageExposureInfoListener
import com.cloud.tmc.vuid.listener.IJumpLoginListener
import com.cloud.tmc.vuid.listener.INotifyTokenRefresh
import com.cloud.tmc.vuid.listener.IVTokenListener
import com.cloud.tmc.vuid.ui.activity.ActionActivity
import com.cloud.tmc.vuid.util.ThreadUtils
import com.cloud.tmc.vuid.util.getAppLanguage
import com.google.gson.reflect.TypeToken
import com.transsion.ga.AthenaAnalytics

import java.lang.reflect.Type

object AppConfig {

    /**
     * Declared as ApiClient, but fetchVToken casts it to ApiImpl, so assigning any other ApiClient
     * implementation would make that cast throw ClassCastException.
     */
    val loginManager: ApiClient = ApiImpl()

    /**
     * Set only by init; calling requireApplication before init throws
     * UninitializedPropertyAccessException because the property is lateinit.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var application: Application


    var uid: String? = null
    private var appId: String? = null
    var countryCode: String? = null
    var schemaUrl: String? = null
    var appPackageName: String = ""

    var jumpLoginListener: IJumpLoginListener? = null

    var isLogined: Boolean = false

    var pageExposureInfoListener: IGetPageExposureInfoListener? = null

    fun requireApplication() = application

    // Shared instance per name, created once under the class lock.
    val storage: VuidSpUtils
        get() {
            val name = "vuidSPUtils"
            var instance = VuidSpUtils.instanceMap[name]
            if (instance == null) {
                synchronized(VuidSpUtils::class.java) {
                    // The second lookup inside the lock stops two threads that both saw null from
                    // each creating an instance; every path assigns instance, so the !! below
                    // cannot fail.
                    instance = VuidSpUtils.instanceMap[name]
                    if (instance == null) {
                        val created = VuidSpUtils(name, Context.MODE_PRIVATE)
                        VuidSpUtils.instanceMap[name] = created
                        instance = created
                    }
                }
            }
            return instance!!
        }


    // 状态
    var initialized = false
    /**
     * Besides the request flags in init, this also chooses the web base URL at call time and sets
     * the AthenaAnalytics test and debug flags.
     */
    var isTest = false
    /**
     * An empty vuid or vToken means "not in memory", and the getters then fall back to
     * preferences.
     */
    private var vuid: String = ""
    var suid: String = ""
    private var vToken = ""


    /**
     * Returns an empty string rather than null when init was given no appId.
     */
    fun getAppId() = appId ?: ""

    var tokenRefreshListener: INotifyTokenRefresh? = null

    var vTokenRetryCount: Int = 0
    private var tryingRetryCount: Int = 0
    private var actionRetryCount: Int = 0


    private fun showAppIdMissing(application: Application) {
        Toast.makeText(application, "Please set the appId", Toast.LENGTH_SHORT).show()
        VuidLogger.log("Please set the appId")
    }

    private fun startWebActivity(context: Context, webUrl: String) {
        val intent = Intent(context, ActionActivity::class.java)
            .putExtra("web_url", webUrl)
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // AndroidRuntimeException.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * A null or empty appId still lets init finish; the warning toast is posted to the UI thread,
     * and the empty value is stored as given.
     */
    fun init(app: Application, appId: String?, packageName: String?, initHttpRequestor: Boolean) {
        initialized = true
        application = app
        AppEnvironment.init(application)
        if (appId.isNullOrEmpty()) {
            ThreadUtils.runOnUiThread {
                showAppIdMissing(app)
            }
        }
        this.appId = appId
        // Falls back to the host app's own package name when none is passed.
        appPackageName = if (packageName.isNullOrEmpty()) app.packageName else packageName
        if (initHttpRequestor) {
            // Logging and test flags are applied only when initHttpRequestor is true, and they read
            // isTest, so isTest must be set before init.
            VuidLogger.isDebug = isTest
            val requestSender = RequestSender.Holder.instance
            requestSender.language = getAppLanguage(application)
            requestSender.isTest = isTest
            DebugConfig.isTest = isTest
        }
        // Analytics is set up whether or not initHttpRequestor is true, so it always receives the
        // current isTest value.
        AthenaAnalytics.init(application, appPackageName, 4466, isTest, false)
        AthenaAnalytics.setTest(isTest)
        AthenaAnalytics.setDebug(isTest)
    }


    fun fetchVToken(listener: IVTokenListener?) {
        val api = loginManager as ApiImpl
        // Yields 0 when preferences are unavailable or the key is absent, which sends the call to
        // a fresh request.
        val lastFetch = storage.sharedPreferences?.getLong("vTokenTime", 0L) ?: 0L
        // A cached token is reused only within five hours of its fetch time.
        val cachedToken = if (lastFetch != 0L && System.currentTimeMillis() - lastFetch < 5 * 60 * 60 * 1000) {
            api.getCachedVToken()
        } else null
        if (cachedToken.isNullOrEmpty()) {
            api.requestVToken(listener)
        } else {
            // The cached path reports false as the second argument and makes no network call.
            listener?.onSuccess(cachedToken, false)
        }
    }

    fun getVuid(): String {
        // Returns an empty string when neither memory nor preferences hold a vuid.
        return vuid.ifEmpty { storage.sharedPreferences?.getString("vtoken_vuid", "") ?: "" }
    }

    fun getVToken(): String {
        // In this branch vToken is empty, so the default passed to getString is also an empty
        // string.
        return vToken.ifEmpty { storage.sharedPreferences?.getString("vTokenInfo", vToken) ?: vToken }
    }

    /**
     * Updates memory only, but getVToken and both report senders prefer this value over the stored
     * one.
     */
    fun setVToken(token: String) {
        vToken = token
    }

    fun getVTokenFromMemory() = vToken

    /**
     * Resetting the counter here gives each open call a fresh three-attempt budget for
     * ensureVToken.
     */
    fun openWebUrl(context: Context, webUrl: String) {
        vTokenRetryCount = 0
        if (!initialized) {
            Toast.makeText(context, "Please initialize first...", Toast.LENGTH_SHORT).show()
            VuidLogger.log("Please initialize first...")
        } else {
            // The activity start below does not depend on whether this token fetch succeeds.
            ensureVToken(context)
            ThreadUtils.runOnUiThread {
                startWebActivity(context, webUrl)
            }
        }
    }

    /**
     * Retries by calling itself recursively from onFailure, with vTokenRetryCount shared across
     * the whole chain.
     */
    fun ensureVToken(context: Context) {
        fetchVToken(object : IVTokenListener {
            override fun onSuccess(vToken: String?, result: Boolean) {
                // On success, the refresh listener is notified without the token itself.
                tokenRefreshListener?.onSuccess()
            }

            override fun onFailure(errCode: Int, errMsg: String?) {
                // Each openWebUrl and getToken resets this count to zero. Failures at counts 1 and 2
                // retry, and the third failure reports onError, so there are at most three attempts.
                vTokenRetryCount++
                if (vTokenRetryCount < 3) {
                    ensureVToken(context)
                } else {
                    ThreadUtils.runOnUiThread {
                        VuidLogger.log("$errCode $errMsg")
                        tokenRefreshListener?.onError(errCode, errMsg)
                    }
                }
            }
        })
    }

    fun reportTrying(
        actionAuthCode: String?,
        tryingSecond: Long?,
        tryStartTime: String?,
        thirdTryingActionCode: String?
    ) {
        // The counter is reset inside the task, so concurrent reportTrying calls share and reset
        // the same tryingRetryCount.
        TaskExecutor.Holder.instance.execute {
            tryingRetryCount = 0
            sendTrying(actionAuthCode, tryingSecond, tryStartTime, thirdTryingActionCode)
        }
    }

    private fun sendTrying(
        actionAuthCode: String?,
        tryingSecond: Long?,
        tryStartTime: String?,
        thirdTryingActionCode: String?
    ) {
        // Null or empty arguments are left out of the request rather than sent as blank values.
        val params = mutableMapOf<String, Any>()
        if (!actionAuthCode.isNullOrEmpty()) params["actionAuthCode"] = actionAuthCode
        if (tryingSecond != null) params["tryingSecond"] = tryingSecond
        if (!tryStartTime.isNullOrEmpty()) params["tryStartTime"] = tryStartTime
        if (!thirdTryingActionCode.isNullOrEmpty()) params["thirdTryingActionCode"] =
            thirdTryingActionCode

        // Uses the same memory-then-preferences order as getVToken.
        val token = vToken.ifEmpty { storage.sharedPreferences?.getString("vTokenInfo", vToken) ?: vToken }
        RequestSender.Holder.instance.request(
            ApiUrls.gameTryingUrl,
            mutableMapOf("access-token" to token),
            null,
            params,
            object : ResponseCallback<Any>() {
                override fun getResponseType(): Type {
                    return object : TypeToken<BaseBean<Any>>() {}.type
                }

                // The server response is not used; only failure changes control flow.
                override fun onSuccess(success: BaseBean<Any>) {
                }

                override fun onFailure(fail: BaseBean<Any>) {
                    // Retries while the count stays below three. Each reportTrying resets the count.
                    tryingRetryCount++
                    if (tryingRetryCount < 3) {
                        sendTrying(
                            actionAuthCode,
                            tryingSecond,
                            tryStartTime,
                            thirdTryingActionCode
                        )
                    }
                }
            }
        )
    }

    fun reportAction(
        actionAuthCode: String?,
        actionType: Int?,
        actionTime: String?,
        thirdActionCode: String?
    ) {
        TaskExecutor.Holder.instance.execute {
            // Like reportTrying, each call resets the shared counter on the executor thread before
            // the first send.
            actionRetryCount = 0
            sendAction(actionAuthCode, actionType, actionTime, thirdActionCode)
        }
    }

    private fun sendAction(
        actionAuthCode: String?,
        actionType: Int?,
        actionTime: String?,
        thirdActionCode: String?
    ) {
        // For example, reportAction(null, 2, "", "x") sends only actionType=2 and
        // thirdActionCode=x.
        val params = mutableMapOf<String, Any>()
        if (!actionAuthCode.isNullOrEmpty()) params["actionAuthCode"] = actionAuthCode
        if (actionType != null) params["actionType"] = actionType
        if (!actionTime.isNullOrEmpty()) params["actionTime"] = actionTime
        if (!thirdActionCode.isNullOrEmpty()) params["thirdActionCode"] = thirdActionCode

        // The token is read again on each retry, so a token set in the meantime is used by later
        // attempts.
        val token = vToken.ifEmpty { storage.sharedPreferences?.getString("vTokenInfo", vToken) ?: vToken }
        RequestSender.Holder.instance.request(
            ApiUrls.actionFinishedUrl,
            mutableMapOf("access-token" to token),
            null,
            params,
            object : ResponseCallback<Any>() {
                override fun getResponseType(): Type {
                    return object : TypeToken<BaseBean<Any>>() {}.type
                }

                override fun onSuccess(success: BaseBean<Any>) {
                }

                override fun onFailure(fail: BaseBean<Any>) {
                    // Retries while the count stays below three. Each reportAction resets the count.
                    actionRetryCount++
                    if (actionRetryCount < 3) {
                        sendAction(
                            actionAuthCode,
                            actionType,
                            actionTime,
                            thirdActionCode
                        )
                    }
                }
            }
        )
    }

    /**
     * The URL is chosen each time this is called, so changing isTest after init changes the
     * result.
     */
    fun getWebBaseUrl() = if (isTest) "http://h5.test.vuid.example/" else "https://h5.vuid.example/"
}
