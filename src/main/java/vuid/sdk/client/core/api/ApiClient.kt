package vuid.sdk.client.core.api

import api.endpoints.ResponseCallback

/** The virtual user's session as the server answers it. */
data class UserSession(val vuid: String = "", val suid: String = "", val token: String = "")

interface ApiClient {
    /** Logs the current token out on the server and forgets the session here. */
    fun clearSession(callback: ResponseCallback<Any>? = null)
}
