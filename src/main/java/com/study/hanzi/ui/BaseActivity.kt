/*
 * Common base of the app's screens; it adds nothing to FragmentActivity.
 */
package com.study.hanzi.ui

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity()
