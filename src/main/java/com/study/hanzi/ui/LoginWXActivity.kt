package com.study.hanzi.ui

import android.os.Bundle
import android.widget.Toast
import com.study.hanzi.manager.AccountManager

/**
 * Stand-in for WeChat sign-in, a sign-in service that is not rebuilt here: it signs one fixed
 * WeChat user in through AccountManager and the backend, then closes.
 */
class LoginWXActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout is set; the screen only waits for the answer and closes either way.
        AccountManager.getInstance().login("wx_stand_in_user", object : AccountManager.ExcuteCallback {
            override fun success(json: String) {
                // Callbacks arrive on ServerApi's worker thread, hence runOnUiThread.
                runOnUiThread { finish() }
            }

            override fun error(msg: String) {
                runOnUiThread {
                    Toast.makeText(this@LoginWXActivity, "登录失败", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        })
    }
}
