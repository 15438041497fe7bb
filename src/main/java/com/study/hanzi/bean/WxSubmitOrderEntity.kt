/*
 * Gson shape of a WeChat order answer; timeStamp may be absent, so it is nullable.
 */
package com.study.hanzi.bean

class WxSubmitOrderEntity(val data: Data, val timeStamp: Long?) {
    class Data(val appid: String, val noncestr: String, val partnerid: String, val prepayid: String, val sign: String)
}
