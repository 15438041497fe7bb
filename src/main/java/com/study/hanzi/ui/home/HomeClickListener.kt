package com.study.hanzi.ui.home

import android.content.Intent
import android.view.View
import com.study.hanzi.ui.my.VipHelpActivity
import com.study.hanzi.ui.pay.BuyActivity

/** Actions: 0 the header opens the purchase screen, 1 the action button opens VIP help. */
class HomeClickListener(private val action: Int, private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other action value does nothing.
        when (action) {
            0 -> fragment.startActivity(Intent(fragment.requireContext(), BuyActivity::class.java))
            1 -> fragment.startActivity(Intent(fragment.requireContext(), VipHelpActivity::class.java))
        }
    }
}
