package com.study.hanzi

import android.app.Application
import com.study.hanzi.bean.PriceEntity
import com.study.hanzi.bean.UserInfoEntity
import com.study.hanzi.manager.ServerApi
import com.study.hanzi.util.DownloadUtils
import com.study.hanzi.util.PrefsHelper

/** Holds the app-wide state that the screens read, and sets up the static helpers. */
class App : Application() {
    /**
     * These set up lateinit fields that the helpers read, so they must run before any screen uses
     * PrefsHelper, DownloadUtils or ServerApi.
     */
    override fun onCreate() {
        super.onCreate()
        PrefsHelper.init(this)
        DownloadUtils.init(this)
        ServerApi.init(this)
    }

    companion object {
        /**
         * The session fields are written from ServerApi's worker thread (see AccountManager) and
         * read by screens on the main thread.
         */
        var sIsLoggedIn = false
        var sUserInfoEntity: UserInfoEntity? = null
        var sLoginFrom: String? = null
        var sPriceEntity: PriceEntity? = null
        /** The downloaded WeChat QR code; empty until one is known. */
        var sWxQrcodeImgPath = ""
        /** The package that the QR code is shared to after saving; null shares nothing. */
        var sShareTarget: String? = null
    }
}
