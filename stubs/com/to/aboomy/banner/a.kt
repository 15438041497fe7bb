package com.to.aboomy.banner

import android.content.Context
import android.view.View

/**
 * Stand-in for the banner library's page factory, which is not to be had here: makes the view of
 * page i for its item.
 */
interface a {
    fun a(context: Context, i: Int, obj: Any): View
}
