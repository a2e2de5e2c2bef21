/*
 * Sends the SDK's HTTP requests through one shared instance, whose language and test flag apply to
 * every call. Each request blocks its thread, which is why ApiImpl queues it on the TaskExecutor.
 * Every outcome, failures included, becomes a BaseBean, and its code picks one callback method.
 */
package vuid.sdk.client.core.base.http

import api.endpoints.ResponseCallback
import com.cloud.tmc.vuid.data.BaseBean
import com.google.gson.Gson
import vuid.sdk.client.core.base.util.VuidLogger
import java.net.HttpURLConnection
import java.net.URL

class RequestSender private constructor() {
    var language = ""
    var isTest = false
    private val gson = Gson()

    /**
     * POSTs the params as JSON on the calling thread. The answer goes to onSuccess when its code is
     * 0; any other answer, a failed connection or an unreadable answer goes to onFailure.
     */
    fun <T> request(
        url: String,
        headers: Map<String, String>?,
        tag: Any?,
        params: Map<String, Any?>?,
        callback: ResponseCallback<T>
    ) {
        val answer: BaseBean<T> = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Sent on every request; a caller header of the same name set below replaces it.
            connection.setRequestProperty("language", language)
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            // A null params map is sent as an empty JSON object.
            connection.outputStream.use { it.write(gson.toJson(params.orEmpty()).toByteArray()) }
            // An empty body parses to null and becomes a failure with code -1; a reply with an
            // error status throws here and is caught below.
            connection.inputStream.reader().use { gson.fromJson(it, callback.getResponseType()) }
                ?: BaseBean(-1, "empty answer")
        } catch (e: Exception) {
            BaseBean(-1, e.message ?: e.toString())
        }
        if (isTest) VuidLogger.log("$url ${tag ?: ""} -> ${answer.code} ${answer.msg}")
        if (answer.code == 0) callback.onSuccess(answer) else callback.onFailure(answer)
    }

    object Holder {
        val instance = RequestSender()
    }
}
