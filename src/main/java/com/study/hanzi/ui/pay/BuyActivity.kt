/*
 * Runs the purchase screen. It loads the price list into App.sPriceEntity, shows the first plan's
 * original and current price, and lets the user pick Alipay (payType 0) or WeChat Pay (payType 1,
 * the default). Tapping pay submits an order for the first plan through PayManager. For Alipay,
 * the order string cut from the response goes to launchAliPay on a worker thread, and BuyHandler
 * reports the result on the main thread. For WeChat, the response is parsed into
 * WxSubmitOrderEntity and sent as a PayReq through wxApi, so registerWxApi in onCreate must run
 * before any WeChat payment. Logged-out users are sent to LoginWXActivity and this screen closes.
 */
package com.study.hanzi.ui.pay

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import common.util.log.LogUtil
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.study.hanzi.App
import com.study.hanzi.PayType
import com.study.hanzi.R
import com.study.hanzi.bean.PriceEntity
import com.study.hanzi.bean.WxSubmitOrderEntity
import com.study.hanzi.manager.AccountManager
import com.study.hanzi.manager.PayManager
import com.study.hanzi.ui.BaseActivity
import com.study.hanzi.ui.LoginWXActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.concurrent.thread

class BuyActivity : BaseActivity() {
    /**
     * Parses the price list and the WeChat order responses.
     */
    val gson = Gson()
    /**
     * Built during construction, so its messages are handled on the main thread, where the Alipay
     * result toast is shown.
     */
    private var handler=BuyHandler()
    /**
     * Set only by PayOptionClickListener: 0 means Alipay and 1 means WeChat Pay; any other value
     * makes the pay button do nothing.
     */
    private var payType=1
    /**
     * Null until registerWxApi runs; launchWxPay dereferences it with !!.
     */
    private var wxApi:IWXAPI?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy)
        registerWxApi(this)

        // ORs in the strike-through flag so the view's other paint flags are kept.
        findViewById<TextView>(R.id.price_0_txt).paintFlags=findViewById<TextView>(R.id.price_0_txt).paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
        loadPriceList()
        findViewById<LinearLayout>(R.id.alipay_layout).setOnClickListener(PayOptionClickListener(0, this))
        findViewById<ImageView>(R.id.back_img).setOnClickListener(PayOptionClickListener(1, this))
        findViewById<LinearLayout>(R.id.wxpay_layout).setOnClickListener(PayOptionClickListener(2, this))
        // Seconds since the epoch of the last accepted tap; it starts at 0, so the first tap
        // always passes. With last=100, a tap at 101 gives 1 < 2 and is ignored, while a tap at
        // 102 goes through.
        var last= 0
        findViewById<Button>(R.id.pay_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Ignore taps less than two seconds apart
                if(System.currentTimeMillis()/1000-last<2){
                    LogUtil.log("太频繁点击")
                    return
                }
                UMPostUtils.onEvent(this@BuyActivity,"perchase_click")
                // Updated only after the throttle passes, so ignored taps do not extend the wait;
                // it is set before the login check, so a logged-out tap also counts.
                last= (System.currentTimeMillis()/1000).toInt()
                // If getInstance() returns null, the comparison is false and the flow carries on
                // as if logged in.
                if(AccountManager.getInstance()?.loginState==AccountManager.LoginStateEnum.NOLOGIN){
                    Toast.makeText(this@BuyActivity,"请先登录",Toast.LENGTH_LONG).show()
                    val map= HashMap<String,String>()
                    map["from"]="支付页"
                    UMPostUtils.onEventMap(this@BuyActivity,"sign_up_page_show",map)
                    var intent=Intent(this@BuyActivity, LoginWXActivity::class.java)
                    intent.putExtra("from","pay")
                    // The "pay" origin is given both as an intent extra and in the global
                    // App.sLoginFrom.
                    App.sLoginFrom="pay"
                    this@BuyActivity.startActivity(intent)
                    finish()
                    return
                }
                // Does nothing until the price list has loaded; only the first plan (index 0) is
                // ever bought.
                if (App.sPriceEntity?.data!=null&& App.sPriceEntity!!.data!!.size>0){
                    when(payType){
                        0->{
                            PayManager.getInstance()?.payOrder(this@BuyActivity,PayType.ALI_PAY, App.sPriceEntity!!.data!![0].afpId,object :PayManager.QueryCallback{
                                override fun querySuccess(json:String ) {
                                    LogUtil.log("submitOrder:$json")
                                    // Order info starts right after the '&' of "&app_id"
                                    launchAliPay(json.substring(json.indexOf("&app_id").plus(1),json.length))
                                }

                                override fun queryError(msg: String) {

                                }
                            })
                        }

                        1->{
                            PayManager.getInstance()?.payOrder(this@BuyActivity,PayType.WECHAT_PAY, App.sPriceEntity!!.data!![0].afpId,object :PayManager.QueryCallback{
                                override fun querySuccess(json:String ) {
                                    // If the response has no data, nothing is launched and the
                                    // JSON is only logged.
                                    var submitOrderBean=gson.fromJson<WxSubmitOrderEntity>(json,
                                        WxSubmitOrderEntity::class.java)
                                    if(submitOrderBean!=null&&submitOrderBean.data!=null){
                                        launchWxPay(submitOrderBean!!)
                                    }
                                    LogUtil.log("submitOrder:$json")
                                }

                                override fun queryError(msg: String) {

                                }
                            })
                        }
                    }
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // When an existing instance receives a new intent, the prices are fetched again, and a
        // valid response replaces App.sPriceEntity.
        loadPriceList()
    }

     fun registerWxApi(context:Context){
        wxApi=WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun loadPriceList(){
        PayManager.getInstance()?.queryPriceList(this,object :PayManager.QueryCallback{
            override fun querySuccess(json:String ) {
                // The global entity is replaced only when data is present, so a malformed response
                // keeps the previous prices.
                var priceEntity=gson.fromJson<PriceEntity>(json, PriceEntity::class.java)
                if(priceEntity!=null&&priceEntity.data!=null){
                    App.sPriceEntity=priceEntity
                    this@BuyActivity.runOnUiThread(object :Runnable{
                        override fun run() {
                            // Shows the original price with a "原价:" prefix in the view that
                            // onCreate struck through.
                            findViewById<TextView>(R.id.price_0_txt).text="原价:"+ App.sPriceEntity!!.data!![0].afpOriginalPrice
                            findViewById<TextView>(R.id.price_txt).text= App.sPriceEntity!!.data!![0].afpPrice.toString()
                        }

                    })
                }
            }

            override fun queryError(msg: String) {
                // Only a "502" message produces a toast; every other error is silent.
                if(msg=="502") {
                    this@BuyActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(this@BuyActivity,R.string.server_err,Toast.LENGTH_LONG).show()
                        }

                    })
                }
            }
        })
    }

    /**
     * Alipay's SDK blocks while it pays, so it runs off the main thread; BuyHandler tells the
     * outcome on the main thread.
     */
    fun launchAliPay(orderinfo:String){
        thread {
            // Message what is 0 and obj is the result map returned by payV2, which BuyHandler
            // reads.
            handler.sendMessage(handler.obtainMessage(0, PayTask(this).payV2(orderinfo, true)))
        }
    }

    fun launchWxPay(submitOrderBean: WxSubmitOrderEntity){
        // Most fields come from the nested data, but timeStamp is read from the entity's top
        // level.
        var req:PayReq?=PayReq()
        req?.appId=submitOrderBean?.data?.appid
        req?.nonceStr=submitOrderBean?.data?.noncestr
        req?.partnerId=submitOrderBean?.data?.partnerid
        req?.prepayId=submitOrderBean?.data?.prepayid
        // Fixed package value that WeChat app payments expect.
        req?.packageValue="Sign=WXPay"
        // A null timeStamp becomes the string "null" here rather than failing.
        req?.timeStamp=submitOrderBean?.timeStamp.toString()
        req?.sign=submitOrderBean!!.data.sign
        wxApi!!.sendReq(req)
    }

    /**
     * Action codes: 0 selects Alipay, 1 closes the screen, 2 selects WeChat Pay; the selected
     * option gets the orange background and the other gets the gray one.
     */
    private class PayOptionClickListener(private var action: Int, private var activity: BuyActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(action) {
                0->{
                    activity.payType=0
                    activity.findViewById<LinearLayout>(R.id.alipay_layout).setBackgroundResource(R.drawable.pade_rect_orange_rectangle)
                    activity.findViewById<LinearLayout>(R.id.wxpay_layout).setBackgroundResource(R.drawable.pade_rect_gray_rectangle)
                }
                1->{
                    activity.finish()
                }
                2->{
                    activity.payType=1
                    activity.findViewById<LinearLayout>(R.id.alipay_layout).setBackgroundResource(R.drawable.pade_rect_gray_rectangle)
                    activity.findViewById<LinearLayout>(R.id.wxpay_layout).setBackgroundResource(R.drawable.pade_rect_orange_rectangle)
                }
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private inner class BuyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Alipay's resultStatus "9000" alone means paid
            val paid = (msg.obj as Map<*, *>)["resultStatus"] == "9000"
            // Every other status, including cancellation or an unknown value, shows the "not
            // completed" toast; no order query follows either outcome.
            Toast.makeText(this@BuyActivity, if (paid) "支付成功" else "支付未完成", Toast.LENGTH_LONG).show()
        }

    }
}
