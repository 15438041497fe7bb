/*
 * Adapts two parallel lists to a fragment pager: each position returns the fragment and the title
 * at that same index, and the page count comes from the fragment list.
 */
package com.study.hanzi.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

class GridePagerAdapter protected constructor() : FragmentPagerAdapter(uncheckedNull()) {
    private lateinit var fragments: List<Fragment>
    private lateinit var titles: List<String>

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Positions run up to fragments.size - 1, so titles needs at least that many entries.
        return titles[position]
    }

    private companion object {
        // Hands the superclass a null manager without a Kotlin non-null check
        @Suppress("UNCHECKED_CAST")
        fun <T> uncheckedNull(): T = null as T
    }
}
