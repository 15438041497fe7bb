/*
 * Runs AccountManager's automatic VIP-code check for a VipHelpActivity whenever it is executed;
 * the callback it passes takes no action on success or on error.
 */
package com.study.hanzi.ui.my

import com.study.hanzi.manager.AccountManager

internal class VipHelpAutoCodeRunnable(private var activity: VipHelpActivity):Runnable {
    override fun run() {
        AccountManager.getInstance()?.checkAutoVipCode(activity,VipHelpAutoCodeCallback())
    }

    internal class VipHelpAutoCodeCallback:AccountManager.ConvertCodeCallback{
        override fun Success() {

        }

        override fun Error(msg: String, code: Int) {

        }

    }
}
