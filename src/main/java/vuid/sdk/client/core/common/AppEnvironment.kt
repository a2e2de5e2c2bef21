package vuid.sdk.client.core.common

import android.app.Application
import vuid.sdk.client.core.api.UserSession

object AppEnvironment {
    var application: Application? = null
        private set

    /** The session of the current virtual-user token; null when logged out. */
    @Volatile
    var userSession: UserSession? = null

    fun init(app: Application) {
        application = app
    }
}
