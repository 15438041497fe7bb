/*
 * Robolectric tests that drive the app's screens against BackendServer, which is started for each
 * test on the port of the server_url setting. Network calls run on real threads that Robolectric's
 * clock does not drive, so the tests wait with waitUntil, which advances the main looper and
 * sleeps in turn. Stopping BackendServer mid-test makes each later call fail to connect, which
 * ServerApi reports as "502", and the tests check the resulting UI.
 */
package com.study.hanzi

import android.content.*
import android.content.pm.*
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.alipay.sdk.app.PayTask
import com.study.hanzi.data.CourseDataSource
import com.study.hanzi.dialog.VipCodeDialog
import com.study.hanzi.manager.AccountManager
import com.study.hanzi.ui.LoginWXActivity
import com.study.hanzi.ui.Setting.*
import com.study.hanzi.ui.main.MainActivity
import com.study.hanzi.ui.my.*
import com.study.hanzi.ui.pay.BuyActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.net.URL
import java.time.Duration

/** Runs each test against the backend stand-in on the server_url port, from a signed-out start. */
abstract class BackendTest {
    /**
     * Resets the shared statics so each test starts signed out, with no QR code path or share
     * target, and with PayTask.resultStatus set to a value other than 9000, the one the Alipay
     * test treats as paid.
     */
    @Before
    fun startBackend() {
        AccountManager.getInstance().quitLogin()
        App.sWxQrcodeImgPath = ""
        App.sShareTarget = null
        PayTask.resultStatus = "6001"
        BackendServer.start(URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).port)
    }

    @After
    fun stopBackend() = BackendServer.stop()

    /** Runs the main looper, 100 ms of its clock at a time, until condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // At most 250 rounds: 25 s of looper time and at least 5 s of real sleep before failing.
        repeat(250) {
            // Idling first runs work posted with runOnUiThread or postDelayed before condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            // Real sleep gives ServerApi's and DownloadUtils' threads time to finish.
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun signIn() {
        // LoginWXActivity signs in on creation; the flag is set on ServerApi's thread, so signIn
        // waits for it.
        Robolectric.buildActivity(LoginWXActivity::class.java).setup()
        waitUntil { App.sIsLoggedIn }
    }

    /**
     * Text of the latest toast, or null when none has been shown.
     */
    fun toast() = ShadowToast.getTextOfLatestToast()
}

/** The README's start command: the home screen against the backend stand-in, printed. */
@RunWith(RobolectricTestRunner::class)
class Start : BackendTest() {
    @Test
    fun main() {
        // Waits for the fetched rows, then prints the banner title and every course name.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.findViewById<RecyclerView>(R.id.rc_course).adapter!!.itemCount > 0 }
        println("推荐课程: " + activity.findViewById<TextView>(R.id.titleView).text)
        CourseDataSource.getCourses().forEach { println("课程: " + it.courseName) }
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest : BackendTest() {
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val list by lazy { activity.findViewById<RecyclerView>(R.id.rc_course) }
    private val pager by lazy { activity.findViewById<ViewGroup>(R.id.homebanner).getChildAt(0) as ViewPager }
    private val loading by lazy { activity.findViewById<View>(R.id.loading_progress_layout) }

    /**
     * Three courses in the adapter, more than one laid-out row and two banner pages.
     */
    private fun loadCourses() = waitUntil { list.adapter!!.itemCount == 3 && list.childCount > 1 && pager.childCount == 2 }

    /**
     * Pops the next started intent, so each call returns a newer one.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun courseListFillsListBannerAndTitle() {
        loadCourses()
        // The title shows the first course.
        assertEquals("识字启蒙：人口手", activity.findViewById<TextView>(R.id.titleView).text)
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun failedFetchHidesLoadingAndShowsNoCourses() {
        // Stopped before the lazy activity exists, so its first fetch fails to connect.
        BackendServer.stop()
        waitUntil { loading.visibility == View.GONE }
        // hideLoading ran with the "502" message, and the adapter was never refreshed.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun bannerPagesAndCourseRowsOpenHelpOrPlay() {
        loadCourses()
        pager.getChildAt(0).performClick()
        // The page-0 intent is resolved through the package manager, so it need not name the class
        // directly.
        assertEquals(VipHelpActivity::class.java.name, activity.packageManager.resolveActivity(started(), 0)!!.activityInfo.name)
        pager.getChildAt(1).performClick()
        assertTrue(started().dataString!!.endsWith("files/course1.mp4"))
        // Row 1 is the second course, so it plays course2.
        list.getChildAt(1).performClick()
        val play = started()
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertTrue(play.dataString!!.endsWith("files/course2.mp4"))
        val help = activity.findViewById<View>(R.id.helpImage)
        // The help image shows on page 1 once the page change settles, and hides at once on page
        // 0.
        pager.currentItem = 1
        waitUntil { help.visibility == View.VISIBLE }
        pager.currentItem = 0
        assertEquals(View.GONE, help.visibility)
    }

    @Test
    fun headerOpensBuyAndActionButtonOpensVipHelp() {
        // HomeClickListener action 0 on the header, action 1 on the action button.
        activity.findViewById<View>(R.id.layout_header).performClick()
        assertEquals(BuyActivity::class.java.name, started().component!!.className)
        activity.findViewById<View>(R.id.actionButton).performClick()
        assertEquals(VipHelpActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun vipCodeDialogShowsOnFirstStartOnly() {
        // let forces the lazy activity to be built before the latest dialog is read.
        val dialog = activity.let { ShadowDialog.getLatestDialog() } as VipCodeDialog
        dialog.findViewById<View>(R.id.vipcode_btn).performClick()
        assertEquals(ConvertVipActivity::class.java.name, started().component!!.className)
        ShadowDialog.reset()
        // A second start within the same test must show no dialog.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }
}

@RunWith(RobolectricTestRunner::class)
class VipHelpTest : BackendTest() {
    /**
     * Kept so tests can pause and resume the same activity.
     */
    private val controller by lazy { Robolectric.buildActivity(VipHelpActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private val retry by lazy { activity.findViewById<View>(R.id.retry_img) }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Gallery saves, counted as inserts on the shadow content resolver.
     */
    private fun saved() = shadowOf(activity.contentResolver).insertStatements.size

    @Test
    fun retryShowsTheQrCode() {
        // Retry starts visible; clicking it queries the code and hides retry once the image is
        // shown.
        assertEquals(View.VISIBLE, retry.visibility)
        click(R.id.retry_img)
        waitUntil { retry.visibility == View.GONE }
        assertNotNull(activity.findViewById<ImageView>(R.id.qcode).drawable)
    }

    @Test
    fun failedQueryShowsRetry() {
        BackendServer.stop()
        // Hidden by hand so the wait sees the failed query make it visible again.
        retry.visibility = View.GONE
        click(R.id.retry_img)
        waitUntil { retry.visibility == View.VISIBLE }
        assertNull(activity.findViewById<ImageView>(R.id.qcode).drawable)
    }

    @Test
    fun saveFetchesThenSavesAndSharesToTheTarget() {
        click(R.id.save_qcode)
        // The first save must query and download before it can insert.
        waitUntil { saved() == 1 }
        App.sShareTarget = "com.example.chat"
        click(R.id.save_qcode)
        // The second save counts without waiting, so it needs no new download.
        assertEquals(2, saved())
        // The chooser wraps the share intent in EXTRA_INTENT; its package is the share target.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.example.chat", share.`package`)
    }

    @Test
    fun openWechatStartsItOnlyWhenInstalled() {
        click(R.id.open_wx)
        // With no launch intent yet, only the toast appears.
        assertEquals("未安装微信", toast())
        val packages = shadowOf(activity.packageManager)
        // Installing the package and a launcher activity lets getLaunchIntentForPackage return an
        // intent.
        packages.installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "LauncherUI" } })
        click(R.id.open_wx)
        assertEquals("com.tencent.mm", shadowOf(activity).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun backClosesTheScreen() {
        click(R.id.back_img)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clipboardCodeIsSentOnResumeAndRefused() {
        var ticks = 0
        // Idles ten rounds, one second of looper time, so any work the first resume posted has run
        // while the clipboard is still empty.
        waitUntil { activity.isTaskRoot && ++ticks == 10 }
        assertNull(toast())
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("code", "VIP-1234"))
        // The next resume sends the clipboard code, which the backend refuses.
        controller.pause().resume()
        waitUntil { toast() == "兑换码无效" }
    }

    @Test
    fun convertVipTakesATypedCode() {
        // Typed codes reach the same refusal through convertVipCode.
        val convert = Robolectric.buildActivity(ConvertVipActivity::class.java).setup().get()
        convert.findViewById<EditText>(R.id.code_edit).setText("VIP-5678")
        convert.findViewById<View>(R.id.convert_btn).performClick()
        waitUntil { toast() == "兑换码无效" }
    }
}

@RunWith(RobolectricTestRunner::class)
class BuyTest : BackendTest() {
    /**
     * Lazy, so prices load only after BackendServer has started.
     */
    private val activity by lazy { Robolectric.buildActivity(BuyActivity::class.java).setup().get() }

    private fun view(id: Int) = activity.findViewById<View>(id)

    /**
     * 68.0 is the sale price printed as a Double.
     */
    private fun loadPrices() = waitUntil { (view(R.id.price_txt) as TextView).text == "68.0" }

    /**
     * Signs in first, because paying while signed out opens sign-in instead; then picks the option
     * and pays.
     */
    private fun pay(option: Int) {
        signIn()
        loadPrices()
        view(option).performClick()
        view(R.id.pay_btn).performClick()
    }

    /**
     * Searches Robolectric's captured log lines.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Test
    fun pricesShowAndFailureTellsServerError() {
        loadPrices()
        val original = view(R.id.price_0_txt) as TextView
        assertEquals("原价:198.0", original.text)
        // The original price is struck through.
        assertNotEquals(0, original.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        BackendServer.stop()
        // Reloading with the backend stopped ends in the server_err toast.
        activity.loadPriceList()
        waitUntil { toast() == activity.getString(R.string.server_err) }
    }

    @Test
    fun payOptionMovesTheHighlightAndBackCloses() {
        // Fill colour of a pay option's background.
        fun color(id: Int) = (view(id).background as GradientDrawable).color!!.defaultColor
        // WeChat Pay starts selected.
        val selected = color(R.id.wxpay_layout)
        view(R.id.alipay_layout).performClick()
        assertEquals(selected, color(R.id.alipay_layout))
        assertNotEquals(selected, color(R.id.wxpay_layout))
        view(R.id.back_img).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paySignedOutOpensSignIn() {
        // Signed out, pay shows a toast, opens LoginWXActivity with from "pay" and closes this
        // screen.
        view(R.id.pay_btn).performClick()
        assertEquals("请先登录", toast())
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginWXActivity::class.java.name, login.component!!.className)
        assertEquals("pay", login.getStringExtra("from"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wechatPayHandsTheOrderToTheSdk() {
        pay(R.id.wxpay_layout)
        // Passes once the order's prepayid appears in the log.
        waitUntil { logged("\"prepayid\":\"wx_HZ") }
    }

    @Test
    fun alipayTellsUnpaidUnlessAlipayAnswers9000() {
        pay(R.id.alipay_layout)
        // With resultStatus other than 9000 the payment is reported unfinished, and the order
        // string still went to payV2.
        waitUntil { toast() == "支付未完成" }
        assertTrue(logged("payV2 app_id=stand_in"))
        PayTask.resultStatus = "9000"
        // Called directly so that only the 9000 answer changes.
        activity.launchAliPay("app_id=1")
        waitUntil { toast() == "支付成功" }
    }

    @Test
    fun signInSetsTheSession() {
        signIn()
        assertEquals(AccountManager.LoginStateEnum.WXLOGIN, AccountManager.getInstance().loginState)
        // -1 means the new user's sex is not set.
        assertEquals(-1, App.sUserInfoEntity!!.data!!.userSex)
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingTest : BackendTest() {
    private val controller by lazy { Robolectric.buildActivity(SettingActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private val deleteButton by lazy { activity.findViewById<View>(R.id.deluser_btn) }

    @Before
    fun signInFirst() = signIn()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun assertMainOpenedSignedOut() {
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Exact flags: the main screen must start a fresh task, dropping the settings screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        assertEquals(AccountManager.LoginStateEnum.NOLOGIN, AccountManager.getInstance().loginState)
        assertNull(App.sUserInfoEntity)
    }

    private fun deleteDialog(): View {
        click(R.id.deluser_btn)
        // The delete button stays unclickable while its dialog is open.
        assertFalse(deleteButton.isClickable)
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun profileShowsNicknameAndUnsetSex() {
        assertEquals(App.sUserInfoEntity!!.data!!.userNickName, text(R.id.nickname_txt))
        // Sex -1 shows as empty text.
        assertEquals("", text(R.id.sex_txt))
    }

    @Test
    fun nicknameAndSexEditsShowOnReturn() {
        click(R.id.nickname_layout)
        // The started intent is built into a real activity, so the edit goes through the backend.
        val nickname = Robolectric.buildActivity(SetNickNameActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        nickname.findViewById<EditText>(R.id.nickname_edit).setText("小明")
        nickname.findViewById<View>(R.id.save_btn).performClick()
        waitUntil { nickname.isFinishing }
        click(R.id.sex_layout)
        val sex = Robolectric.buildActivity(SetSexActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        sex.findViewById<View>(R.id.female_btn).performClick()
        waitUntil { sex.isFinishing }
        // Pause and resume make the settings screen reread the updated session.
        controller.pause().resume()
        assertEquals("小明", text(R.id.nickname_txt))
        // Sex 2 shows as 女, as does any value but 1 and -1.
        assertEquals("女", text(R.id.sex_txt))
    }

    @Test
    fun logOutClearsTheSessionAndOpensMain() {
        // Signing out needs no backend call.
        click(R.id.quit_btn)
        assertMainOpenedSignedOut()
    }

    @Test
    fun deleteAccountOpensMainSignedOut() {
        deleteDialog().findViewById<View>(R.id.sure_btn).performClick()
        // The session clears only after the backend confirms the delete.
        waitUntil { toast() == "用户已注销" }
        assertMainOpenedSignedOut()
    }

    @Test
    fun deleteFailureAndCloseUnlockTheButton() {
        BackendServer.stop()
        deleteDialog().findViewById<View>(R.id.sure_btn).performClick()
        // A failed delete shows logout_fail and unlocks the button.
        waitUntil { toast() == activity.getString(R.string.logout_fail) && deleteButton.isClickable }
        deleteDialog().findViewById<View>(R.id.close_img).performClick()
        // Closing the dialog unlocks the button, but not at once.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || deleteButton.isClickable)
        waitUntil { deleteButton.isClickable }
    }
}
