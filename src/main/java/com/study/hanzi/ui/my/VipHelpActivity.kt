/*
 * Shows a WeChat QR code image on the VIP help screen and lets the user go back, save and share
 * the image, open WeChat, or retry loading it. The image location is shared state in
 * App.sWxQrcodeImgPath. showQrcode decodes whatever file that path names. requestWxQrcode asks
 * AccountManager for the code's URL, points the path at a local file named after the URL's last
 * segment, and downloads it only when that file is absent. Query and download outcomes toggle the
 * retry icon through setRetryVisible, which, like showQrcode, posts its view work to the UI thread
 * so any caller thread may use it.
 */
package com.study.hanzi.ui.my

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import common.util.log.LogUtil
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.study.hanzi.App
import com.study.hanzi.R
import com.study.hanzi.bean.ApplicationQRcodeEntity
import com.study.hanzi.manager.AccountManager
import com.study.hanzi.ui.BaseActivity
import com.study.hanzi.util.DownloadUtils
import com.study.hanzi.util.ShareUtils
import java.io.File

class VipHelpActivity : BaseActivity() {
    /**
     * Parses the QR query response into ApplicationQRcodeEntity.
     */
    val gson = Gson()

    /**
     * Created during construction, so it posts to the main thread; it is used only for the delayed
     * auto-code check in onResume.
     */
    private val handler=Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viphelp)
        // Action codes for ClickListener: 0 goes back, 1 saves and shares, 2 opens WeChat, 3
        // retries the download.
        findViewById<ImageView>(R.id.back_img).setOnClickListener(ClickListener(0, this))
        findViewById<Button>(R.id.save_qcode).setOnClickListener(ClickListener(1,this))
        findViewById<Button>(R.id.open_wx).setOnClickListener(ClickListener(2,this))
        UMPostUtils.onEvent(this, "how_get_vip_page_show")

        // This only shows a path that an earlier fetch has already set; onCreate starts no query,
        // so on a first visit nothing is shown until the user saves or retries.
        showQrcode()
        findViewById<ImageView>(R.id.retry_img).setOnClickListener(ClickListener(3,this))
    }

     fun showQrcode() {
        // A null or empty path skips everything, including the retry-icon update, so the icon
        // keeps its current visibility.
        if(!TextUtils.isEmpty(App.sWxQrcodeImgPath)) {
            runOnUiThread(object :Runnable{
                override fun run() {
                    // decodeFile yields null both for a missing file and for one that cannot be
                    // decoded, and either case turns the retry icon on.
                    val bitmap = BitmapFactory.decodeFile(App.sWxQrcodeImgPath)
                    if (bitmap != null) {
                        findViewById<ImageView>(R.id.qcode)?.setImageBitmap(bitmap)
                        setRetryVisible(false)
                    } else {
                        LogUtil.log("加载失败图片")
                        setRetryVisible(true)
                    }
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, including returns from WeChat; the runnable keeps a reference to
        // this activity until it runs.
        handler.postDelayed(VipHelpAutoCodeRunnable(this),500)
    }

    private class ClickListener(private var action: Int, private var activity: VipHelpActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(action) {
                0->{
                    activity.finish()
                }
                1->{
                    UMPostUtils.onEvent(activity,"how_get_vip_save_qrcode_click")
                    // Saving failed: fetch the QR code again and save it once downloaded
                    if(!ShareUtils.saveImage(activity, App.sWxQrcodeImgPath)){
                        activity.requestWxQrcode(true)
                    }
                    // Runs straight after the save attempt and does not wait for any download that
                    // requestWxQrcode has just started.
                    if(App.sShareTarget!=null) {
                        ShareUtils.shareImage(activity, App.sWxQrcodeImgPath, activity.getString(R.string.app_name), App.sShareTarget)
                    }
                }
                2->{
                    UMPostUtils.onEvent(activity,"how_get_vip_wechat_open_click")
                    ShareUtils.openWechat(activity)
                }

                3->{
                    // A retry only refetches and shows the code; it never saves afterwards.
                    activity.requestWxQrcode(false)
                }
            }
        }

    }

    /**
     * isSave is carried into the callback and only decides whether a successful download is
     * followed by a save.
     */
    fun requestWxQrcode(isSave:Boolean){
        AccountManager.getInstance()?.queryWXQRcode(WxQrcodeQueryCallback(isSave))
    }

    internal inner class WxQrcodeQueryCallback(private var save: Boolean):AccountManager.QueryCallback{
        override fun querySuccess(json:String ) {
            var entity= gson.fromJson(json, ApplicationQRcodeEntity::class.java)
            // Takes the text after the last '/'; for example ".../img/qr_12.png" gives
            // "qr_12.png", and a URL with no slash gives the whole URL, because -1 + 1 = 0.
            var fileName=entity.data.wxQrcodeUrl.substring(entity.data.wxQrcodeUrl.lastIndexOf("/")+1)
            // The path is set before the download starts; a failed download leaves no file there,
            // so the exists check below finds finished downloads only.
            App.sWxQrcodeImgPath= DownloadUtils.getDirectory()+fileName
            var file=File(App.sWxQrcodeImgPath)
            if(!file.exists()){
                LogUtil.log("二维码不存在 开始下载")
                DownloadUtils.download(entity.data.wxQrcodeUrl, App.sWxQrcodeImgPath,DownloadCallback())
            }else{
                LogUtil.log("二维码已存在")
                // In this cached branch, save=true triggers no save, because saving after a fetch
                // happens only in onDownloadSuccess.
                showQrcode()
                setRetryVisible(false)
            }
        }

        inner class DownloadCallback : DownloadUtils.DownloadListener {
            override fun onDownloadSuccess() {
                showQrcode()
                setRetryVisible(false)
                if(save) {
                    // The save is posted to the UI thread; showQrcode above already posts its own
                    // decode.
                    runOnUiThread(SaveQrcodeRunnable())
                }
            }

            override fun onDownloadFailed() {
                // The path stays set to the missing file, so a later showQrcode decodes null and
                // keeps the retry icon visible.
                setRetryVisible(true)
            }

            inner class SaveQrcodeRunnable: Runnable {
                override fun run() {
                    ShareUtils.saveImage(this@VipHelpActivity, App.sWxQrcodeImgPath)
                }
            }
        }

        override fun queryError(msg: String) {
            // A failed query leaves App.sWxQrcodeImgPath unchanged.
            setRetryVisible(true)
        }
    }



    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no layout space.
     */
    fun setRetryVisible(isVisible:Boolean){
        runOnUiThread(object :Runnable{
            override fun run() {
                if(isVisible) {
                    findViewById<ImageView>(R.id.retry_img)?.visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.retry_img)?.visibility = View.GONE
                }
            }
        })
    }
}
