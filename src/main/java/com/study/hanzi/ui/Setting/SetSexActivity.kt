/*
 * Sets the sex from two buttons, 1 for male and 2 for female, keeping the cached nickname.
 */
package com.study.hanzi.ui.Setting

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.study.hanzi.App
import com.study.hanzi.R
import com.study.hanzi.manager.AccountManager
import com.study.hanzi.ui.BaseActivity

class SetSexActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_sex)
        findViewById<Button>(R.id.male_btn).setOnClickListener(SexClickListener(1, this))
        findViewById<Button>(R.id.female_btn).setOnClickListener(SexClickListener(2, this))
    }

    private class SexClickListener(private val sex: Int, private val activity: SetSexActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Reads the session at click time and closes the screen when nobody is signed in.
            val data = App.sUserInfoEntity?.data ?: return activity.finish()
            // Success closes the screen through ProfileSaveCallback; failure keeps it open with a
            // toast.
            AccountManager.getInstance().updateUserInfo(data.userId, data.userNickName, sex, ProfileSaveCallback(activity))
        }
    }
}
