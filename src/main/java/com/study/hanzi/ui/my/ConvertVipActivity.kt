/*
 * Sends a typed code through AccountManager.convertVipCode. The resume check is a
 * ConvertAutoCodeRunnable posted on a main-thread Handler 500 ms after each resume.
 */
package com.study.hanzi.ui.my

import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.study.hanzi.R
import com.study.hanzi.manager.AccountManager
import com.study.hanzi.ui.BaseActivity

/** The VIP code screen: takes a typed code, and checks the clipboard for one on every resume. */
class ConvertVipActivity : BaseActivity() {
    /**
     * Created on the main thread, so its posts run there.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_vip)
        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
        findViewById<Button>(R.id.convert_btn).setOnClickListener {
            // Trimmed; a blank field sends nothing.
            val code = findViewById<EditText>(R.id.code_edit).text.toString().trim()
            if (code.isNotEmpty()) {
                // Success and error toasts come from convertVipCode itself, on the UI thread.
                AccountManager.getInstance().convertVipCode(this, code, ConvertAutoCodeRunnable.ConvertAutoCodeCallback())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(ConvertAutoCodeRunnable(this), 500)
    }
}
