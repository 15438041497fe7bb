/*
 * Runs AccountManager's automatic VIP-code check for a ConvertVipActivity whenever it is executed;
 * the callback it passes takes no action on success or on error.
 */
package com.study.hanzi.ui.my

import com.study.hanzi.manager.AccountManager

internal class ConvertAutoCodeRunnable(private var activity: ConvertVipActivity) :Runnable {
    override fun run() {
        AccountManager.getInstance()?.checkAutoVipCode(activity,ConvertAutoCodeCallback())
    }

    internal class ConvertAutoCodeCallback:AccountManager.ConvertCodeCallback{
        override fun Success() {

        }

        override fun Error(msg: String, code: Int) {

        }

    }
}
