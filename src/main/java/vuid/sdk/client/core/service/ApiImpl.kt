/*
 * Gets and ends the virtual-user session. requestVToken logs in or refreshes on the SDK's
 * background thread and records the answer. clearSession drops the session here at once, while the
 * server logout follows later on that thread. The token, vuid, suid and fetch time are kept in
 * AppConfig and AppEnvironment as well as under preference keys, so those keys must match between
 * the two methods.
 */
package vuid.sdk.client.core.service

import api.endpoints.ApiUrls
import api.endpoints.ResponseCallback
import com.cloud.tmc.vuid.data.BaseBean
import com.cloud.tmc.vuid.listener.IVTokenListener
import com.google.gson.reflect.TypeToken
import vuid.sdk.client.core.AppConfig
import vuid.sdk.client.core.api.ApiClient
import vuid.sdk.client.core.api.UserSession
import vuid.sdk.client.core.base.http.RequestSender
import vuid.sdk.client.core.base.util.TaskExecutor
import vuid.sdk.client.core.base.util.VuidLogger
import vuid.sdk.client.core.common.AppEnvironment
import java.lang.reflect.Type

class ApiImpl : ApiClient {

    /**
     * Read afresh on each use; it is null before the app is known, and then every read and edit
     * below is skipped.
     */
    private val preferences get() = AppConfig.storage.sharedPreferences

    fun getCachedVToken(): String? = preferences?.getString("vTokenInfo", "")

    /** Logs in when no token is stored, else refreshes the stored one, and keeps the new session. */
    fun requestVToken(listener: IVTokenListener?) {
        TaskExecutor.Holder.instance.execute {
            val stored = getCachedVToken().orEmpty()
            // With nothing stored it calls federatedLogin with the app, package and uid; with a
            // stored token it calls refreshVuidToken with an empty body, and the header names the
            // session.
            val url = if (stored.isEmpty()) ApiUrls.federatedLoginUrl else ApiUrls.refreshVuidTokenUrl
            val params = if (stored.isEmpty()) mapOf(
                "appId" to AppConfig.getAppId(),
                "packageName" to AppConfig.appPackageName,
                "uid" to AppConfig.uid
            ) else emptyMap()
            RequestSender.Holder.instance.request(url, mapOf("access-token" to stored), null, params,
                object : ResponseCallback<UserSession>() {
                    override fun getResponseType(): Type = object : TypeToken<BaseBean<UserSession>>() {}.type

                    override fun onSuccess(success: BaseBean<UserSession>) {
                        // A success without data is handled as a failure, which also drops the
                        // stored token when this was a refresh.
                        val session = success.data ?: return onFailure(BaseBean(-1, "no session"))
                        AppConfig.setVToken(session.token)
                        AppConfig.suid = session.suid
                        preferences?.edit()?.putString("vTokenInfo", session.token)
                            ?.putString("vtoken_vuid", session.vuid)?.putString("vtoken_suid", session.suid)
                            ?.putLong("vTokenTime", System.currentTimeMillis())?.apply()
                        AppEnvironment.userSession = session
                        // true tells the listener the token was fetched now; the listener is
                        // called on the background thread.
                        listener?.onSuccess(session.token, true)
                    }

                    override fun onFailure(fail: BaseBean<UserSession>) {
                        // A refused refresh drops the stored token, so that a retry logs in afresh.
                        if (stored.isNotEmpty()) preferences?.edit()?.remove("vTokenInfo")?.apply()
                        listener?.onFailure(fail.code, fail.msg)
                    }
                })
        }
    }

    override fun clearSession(callback: ResponseCallback<Any>?) {
        // Read before the clearing below would empty it; with no token the server call is skipped,
        // but local state is still cleared.
        val token = AppConfig.getVToken()
        if (token.isNotEmpty()) TaskExecutor.Holder.instance.execute {
            RequestSender.Holder.instance.request(ApiUrls.loginOutUrl, mapOf("access-token" to token), null, null,
                callback ?: object : ResponseCallback<Any>() {
                    override fun getResponseType(): Type = BaseBean::class.java

                    override fun onSuccess(success: BaseBean<Any>) {
                    }

                    override fun onFailure(fail: BaseBean<Any>) {
                        VuidLogger.log("loginOut ${fail.code} ${fail.msg}")
                    }
                })
        }
        // These run at once on the caller's thread, before the queued logout request is sent.
        AppConfig.setVToken("")
        AppConfig.suid = ""
        preferences?.edit()?.remove("vTokenInfo")?.remove("vtoken_vuid")?.remove("vtoken_suid")
            ?.remove("vTokenTime")?.apply()
        AppEnvironment.userSession = null
    }
}
