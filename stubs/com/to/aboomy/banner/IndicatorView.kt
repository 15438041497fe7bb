package com.to.aboomy.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * Stand-in for the banner library's indicator, which is not to be had here: one dot a page, the
 * selected one in its own colour.
 */
class IndicatorView(context: Context?) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = 0
    private var selectedColor = 0
    internal var count = 0
    internal var selected = 0
        set(value) {
            field = value
            invalidate()
        }

    fun setIndicatorColor(color: Int): IndicatorView {
        this.color = color
        return this
    }

    fun setIndicatorSelectorColor(color: Int): IndicatorView {
        selectedColor = color
        return this
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 4f
        val start = (width - (count * 3 - 1) * radius * 2) / 2
        for (i in 0 until count) {
            paint.color = if (i == selected) selectedColor else color
            canvas.drawCircle(start + radius + i * radius * 6, height / 2f, radius, paint)
        }
    }
}
