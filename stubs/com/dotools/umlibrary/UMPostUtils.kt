package com.dotools.umlibrary

import android.content.Context
import android.util.Log

/** Stand-in for the analytics library, which is not to be had here: it only logs each event. */
object UMPostUtils {
    fun onEvent(context: Context, eventId: String) {
        Log.i("UMPostUtils", eventId)
    }

    fun onEventMap(context: Context, eventId: String, map: Map<String, String>) {
        Log.i("UMPostUtils", "$eventId $map")
    }
}
