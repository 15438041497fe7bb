package com.to.aboomy.banner

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Stand-in for the banner library's transformer, which is not to be had here: pages shrink as
 * they move away from the centre.
 */
class ScaleInTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 1f - 0.15f * abs(position).coerceAtMost(1f)
        page.scaleX = scale
        page.scaleY = scale
    }
}
