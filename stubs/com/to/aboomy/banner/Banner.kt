package com.to.aboomy.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Stand-in for the banner library, which is not to be had here: a ViewPager whose pages the
 * factory makes, with an indicator that follows the selected page.
 */
class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var indicator: IndicatorView? = null
    private var holderCreator: HolderCreator? = null
    private var outerPageChangeListener: ViewPager.OnPageChangeListener? = null

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator?.selected = position
            }
        })
    }

    fun setIndicator(indicatorView: IndicatorView): Banner {
        indicator?.let { removeView(it) }
        indicator = indicatorView
        addView(indicatorView, LayoutParams(LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM))
        return this
    }

    fun setHolderCreator(holderCreator: HolderCreator): Banner {
        this.holderCreator = holderCreator
        return this
    }

    /** Sets the width of the neighbouring pages left in view and the gap between pages. */
    fun setPageMargin(multiWidth: Int, pageMargin: Int): Banner {
        pager.pageMargin = pageMargin
        pager.clipToPadding = false
        pager.setPadding(multiWidth, 0, multiWidth, 0)
        return this
    }

    fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer): Banner {
        pager.setPageTransformer(reverseDrawingOrder, transformer)
        return this
    }

    /** Replaces the listener set before, so a second call does not add another one. */
    fun setOuterPageChangeListener(listener: ViewPager.OnPageChangeListener): Banner {
        outerPageChangeListener?.let { pager.removeOnPageChangeListener(it) }
        outerPageChangeListener = listener
        pager.addOnPageChangeListener(listener)
        return this
    }

    fun setPages(pages: List<Any>) {
        indicator?.count = pages.size
        indicator?.selected = 0
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = holderCreator!!.createView(context, position, pages[position])
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
    }
}
