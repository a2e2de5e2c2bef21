package com.cloud.tmc.vuid.util

import android.content.Context
import android.os.Handler
import android.os.Looper

object ThreadUtils {
    /** Runs at once on the main thread, else posts the block to the main looper. */
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}

/** The language tag of the app's current locale, such as "en-US". */
fun getAppLanguage(context: Context): String = context.resources.configuration.locales[0].toLanguageTag()
