/*
 * Payment method of an order; PayManager sends its name, such as WECHAT_PAY.
 */
package com.study.hanzi

enum class PayType {
    ALI_PAY, WECHAT_PAY
}
