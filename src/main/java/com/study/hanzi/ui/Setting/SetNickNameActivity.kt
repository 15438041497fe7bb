/*
 * Edits the nickname. The field starts with the cached name, and saving sends it with the
 * unchanged id and sex through AccountManager.updateUserInfo. Its result handler,
 * ProfileSaveCallback, is shared with SetSexActivity.
 */
package com.study.hanzi.ui.Setting

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.study.hanzi.App
import com.study.hanzi.manager.AccountManager
import com.study.hanzi.R
import com.study.hanzi.ui.BaseActivity

class SetNickNameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_nickname)
        // Closes at once when nobody is signed in.
        val data = App.sUserInfoEntity?.data ?: return finish()
        val edit = findViewById<EditText>(R.id.nickname_edit)
        edit.setText(data.userNickName)
        findViewById<Button>(R.id.save_btn).setOnClickListener {
            AccountManager.getInstance().updateUserInfo(data.userId, edit.text.toString(), data.userSex, ProfileSaveCallback(this))
        }
    }
}

/**
 * Closes the profile screen once the backend has saved the change, else tells the user why not.
 */
internal class ProfileSaveCallback(private val activity: Activity) : AccountManager.ExcuteCallback {
    /**
     * runOnUiThread is needed because ServerApi calls back on its worker thread.
     */
    override fun success(json: String) {
        activity.runOnUiThread { activity.finish() }
    }

    override fun error(msg: String) {
        activity.runOnUiThread {
            // Network failure "502" shows server_err; a refusal shows the backend's own text, and
            // the screen stays open for another try.
            Toast.makeText(activity, if (msg == "502") activity.getString(R.string.server_err) else msg, Toast.LENGTH_LONG).show()
        }
    }
}
