package com.to.aboomy.banner

import android.content.Context
import android.view.View

/**
 * Stand-in for the banner library's page factory, which is not to be had here: makes the view of
 * the page at index for its item.
 */
interface HolderCreator {
    fun createView(context: Context, index: Int, item: Any): View
}
