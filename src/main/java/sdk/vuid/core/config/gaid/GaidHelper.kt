package sdk.vuid.core.config.gaid

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import vuid.sdk.client.core.AppConfig
import vuid.sdk.client.core.base.util.VuidLogger

object GaidHelper {
    @Volatile
    private var gaid: String? = null

    /** The advertising ID, kept once known. Called off the main thread, as bridge calls are. */
    fun getGaid(): String? = gaid ?: runCatching {
        AdvertisingIdClient.getAdvertisingIdInfo(AppConfig.requireApplication()).id
    }.onFailure { VuidLogger.logWarn("No advertising ID: ${it.message}") }.getOrNull()?.also { gaid = it }
}
