/*
 * Hosts HomeFragment as the whole content of the home screen.
 */
package com.study.hanzi.ui.main

import android.os.Bundle
import com.study.hanzi.ui.BaseActivity
import com.study.hanzi.ui.home.HomeFragment

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself; replacing again
        // would throw the restored one away for a fresh HomeFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, HomeFragment()).commit()
        }
    }
}
