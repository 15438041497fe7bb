package com.alipay.sdk.app

import android.app.Activity
import android.util.Log

/**
 * Billing stand-in for Alipay's SDK, which is not served: nothing is paid, and every order is
 * answered as unpaid ("6001", cancelled) unless a test sets resultStatus itself.
 */
class PayTask(private val activity: Activity) {
    /**
     * Unlike Alipay's payV2, which blocks while its pay screen runs, this returns at once.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        Log.i("PayTask", "payV2 $orderInfo")
        return mapOf("resultStatus" to resultStatus, "result" to "", "memo" to "")
    }

    companion object {
        var resultStatus = "6001"
    }
}
