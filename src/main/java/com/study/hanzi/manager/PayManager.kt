/*
 * Sends the price list and order requests through ServerApi.post and hands the raw JSON answers to
 * the caller on ServerApi's worker thread.
 */
package com.study.hanzi.manager

import android.app.Activity
import android.content.Context
import com.study.hanzi.App
import com.study.hanzi.PayType

class PayManager private constructor() {
    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    fun queryPriceList(context: Context, callback: QueryCallback) {
        ServerApi.post("pay/prices", emptyMap(), callback::querySuccess, callback::queryError)
    }

    fun payOrder(activity: Activity, payType: PayType, afpId: Int, callback: QueryCallback) {
        // payType goes out by its enum name, such as "ALI_PAY"; a signed-out user sends an empty
        // userId.
        val params = mapOf("userId" to (App.sUserInfoEntity?.data?.userId ?: ""), "payType" to payType, "afpId" to afpId)
        ServerApi.post("pay/order", params, callback::querySuccess, callback::queryError)
    }

    companion object {
        private val instance = PayManager()

        fun getInstance() = instance
    }
}
