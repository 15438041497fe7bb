/*
 * Shows a dialog offering a VIP code. Its button starts ConvertVipActivity, passing from on
 * unchanged as the "from" extra, then dismisses; the close icon only dismisses.
 */
package com.study.hanzi.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import com.study.hanzi.R
import com.study.hanzi.ui.my.ConvertVipActivity

class VipCodeDialog(context: Context, from: String) : Dialog(context, R.style.dialog_style) {
    init {
        setContentView(R.layout.dialog_vipcode)
        findViewById<View>(R.id.close_img).setOnClickListener { dismiss() }
        findViewById<View>(R.id.vipcode_btn).setOnClickListener {
            context.startActivity(Intent(context, ConvertVipActivity::class.java).putExtra("from", from))
            dismiss()
        }
    }
}
