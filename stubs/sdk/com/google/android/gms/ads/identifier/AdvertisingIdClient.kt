// Stand-in for Google Play services' advertising-ID client, an ad service served only as an AAR that
// this Maven build can't put on the class path: one random ID for the life of the process.
package com.google.android.gms.ads.identifier

import android.content.Context
import android.os.Looper
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?)

    private val deviceId = UUID.randomUUID().toString()

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Not to be called on the main thread" }
        return Info(deviceId)
    }
}
