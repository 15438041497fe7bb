/*
 * Shows the signed-in user's nickname and sex and routes taps on the settings rows to back,
 * nickname, sex, log-out and delete-account actions. loadUserInfo copies App.sUserInfoEntity into
 * two fields, and bindViews writes them to the views and attaches one numbered ActionClickListener
 * per tappable view. Deleting the account goes through a confirmation dialog that calls
 * AccountManager.delUser; the delete button stays unclickable from the tap until the dialog closes
 * or the request answers. Both log-out and a successful delete restart MainActivity in a cleared
 * task.
 */
package com.study.hanzi.ui.Setting

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.dotools.umlibrary.UMPostUtils
import com.study.hanzi.App
import com.study.hanzi.R
import com.study.hanzi.manager.AccountManager
import com.study.hanzi.ui.BaseActivity
import com.study.hanzi.ui.main.MainActivity

class SettingActivity : BaseActivity() {
    /**
     * Cached nickname and sex; they keep these defaults, or the last values read, whenever the
     * user is not signed in or has no data.
     */
    private var nickname = ""
    private var sex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        loadUserInfo()
        bindViews()
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate, so on first launch both steps run twice; repeating them here
        // means values changed in App.sUserInfoEntity while another screen was in front show up on
        // return.
        loadUserInfo()
        bindViews()
    }

    private fun loadUserInfo() {
        if (App.sIsLoggedIn) {
            val userInfoEntity = App.sUserInfoEntity
            if (userInfoEntity != null && userInfoEntity.data != null) {
                nickname = userInfoEntity.data.userNickName
                sex = userInfoEntity.data.userSex
            }
        }
    }

    private fun bindViews() {
        findViewById<TextView>(R.id.nickname_txt).text = nickname
        // 1 shows the male label and -1 leaves the field blank; every other value, including the
        // default 0 when no user data was loaded, shows the female label.
        findViewById<TextView>(R.id.sex_txt).text = when (sex) {
            1 -> "男"
            -1 -> ""
            else -> "女"
        }
        // Fresh listeners replace the previous ones on every call; the number picks the branch in
        // ActionClickListener.onClick.
        findViewById<ImageView>(R.id.back_img).setOnClickListener(ActionClickListener(0, this))
        findViewById<RelativeLayout>(R.id.nickname_layout).setOnClickListener(ActionClickListener(1, this))
        findViewById<RelativeLayout>(R.id.sex_layout).setOnClickListener(ActionClickListener(2, this))
        findViewById<Button>(R.id.quit_btn).setOnClickListener(ActionClickListener(3, this))
        findViewById<Button>(R.id.deluser_btn).setOnClickListener(ActionClickListener(4, this))
    }

    // Actions: 0 back, 1 nickname, 2 sex, 3 log out, 4 delete account
    private inner class ActionClickListener(private val action: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                // target is typed Any and cast back; every listener in this class is built with
                // the activity itself, so the casts hold.
                0 -> (target as SettingActivity).finish()
                1 -> {
                    val activity = target as SettingActivity
                    activity.startActivity(Intent(activity, SetNickNameActivity::class.java))
                }
                2 -> {
                    val activity = target as SettingActivity
                    activity.startActivity(Intent(activity, SetSexActivity::class.java))
                }
                3 -> {
                    AccountManager.getInstance().quitLogin()
                    val activity = target as SettingActivity
                    val intent = Intent(activity, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK clears the back stack, so no signed-in screen is
                    // left behind.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                }
                4 -> {
                    val settingActivity = target as SettingActivity
                    UMPostUtils.onEvent(settingActivity, "delete_account_click")
                    val userInfoEntity = App.sUserInfoEntity
                    // Without user data the tap does nothing and the button stays clickable;
                    // otherwise clickability is switched off first so further taps are ignored
                    // while the dialog is up.
                    if (userInfoEntity != null && userInfoEntity.data != null) {
                        val button = settingActivity.findViewById<View>(R.id.deluser_btn) as Button
                        button.isClickable = false
                        settingActivity.showDeleteDialog(userInfoEntity.data.userId)
                    }
                }
            }
        }
    }

    private fun showDeleteDialog(userId: String) {
        val inflate = View.inflate(this, R.layout.dialog_del_layout, null)
        val close_img = inflate.findViewById<ImageView>(R.id.close_img)
        val sure_btn = inflate.findViewById<Button>(R.id.sure_btn)
        val dialog = AlertDialog.Builder(this, R.style.dialog_style).setView(inflate).create()
        // Outside taps are ignored; the Back key cancels the dialog and re-enables the button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener {
            findViewById<Button>(R.id.deluser_btn).isClickable = true
        }
        // dismiss() does not fire the cancel listener, so the close icon re-enables the delete
        // button itself, 1000 ms later.
        close_img.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            Handler().postDelayed({
                findViewById<Button>(R.id.deluser_btn).isClickable = true
            }, 1000)
        })
        sure_btn.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            UMPostUtils.onEvent(this@SettingActivity, "sure_delete")
            // The dialog is closed before the request starts; runOnUiThread in both callbacks
            // moves the view and Toast work onto the main thread.
            AccountManager.getInstance().delUser(userId, object : AccountManager.ExcuteCallback {
                override fun success(json: String) {
                    runOnUiThread {
                        // After a 1000 ms delay the button is re-enabled, a toast confirms the
                        // deletion and MainActivity starts in a cleared task, as in log-out.
                        Handler().postDelayed({
                            findViewById<Button>(R.id.deluser_btn).isClickable = true
                            Toast.makeText(this@SettingActivity, "用户已注销", Toast.LENGTH_LONG).show()
                            val intent = Intent(this@SettingActivity, MainActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                            finish()
                        }, 1000)
                    }
                }

                override fun error(msg: String) {
                    runOnUiThread {
                        // A message of exactly "502" is replaced by the logout_fail string
                        // resource; any other message is shown as received.
                        if (msg == "502") {
                            Toast.makeText(this@SettingActivity, R.string.logout_fail, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@SettingActivity, msg, Toast.LENGTH_LONG).show()
                        }
                        Handler().postDelayed({
                            findViewById<Button>(R.id.deluser_btn).isClickable = true
                        }, 1000)
                    }
                }
            })
        })
        val window = dialog.window
        // The window is sized to wrap its content and centered before the dialog is shown.
        val attributes = window!!.attributes
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER
        dialog.window!!.attributes = attributes
        if (!dialog.isShowing) {
            dialog.show()
        }
    }
}
