/*
 * Converts dp to whole pixels, rounding to nearest: 10 dp at density 2.625 gives 26.25 + 0.5, so
 * 26.
 */
package com.study.hanzi.util

import android.content.Context

object DensityUtils {
    fun dpToPx(context: Context?, dp: Double): Int {
        return (dp * context!!.resources.displayMetrics.density + 0.5).toInt()
    }
}
