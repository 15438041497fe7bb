/*
 * Stores boolean flags in the app-private "hanzi" preferences; init must run first, as
 * App.onCreate does.
 */
package com.study.hanzi.util

import android.content.Context
import android.content.SharedPreferences

object PrefsHelper {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("hanzi", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)

    fun put(key: String, value: Boolean) {
        // apply writes in the background, but reads see the value at once.
        prefs.edit().putBoolean(key, value).apply()
    }
}
