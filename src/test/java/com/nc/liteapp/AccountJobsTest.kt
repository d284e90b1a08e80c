/*
 * Drives the app's account screens under Robolectric as a user would: AppHost launches each
 * activity, the test types into fields and clicks, and the main looper is run until HTTP answers
 * from the test backend have been handled. AccountTest holds the helpers the account tests share:
 * granting the permissions the main screen asks for, reading the profile kept in the preference,
 * filling the register form, reading the token header that OkGo adds to each request, handing a
 * WeChat answer to WXEntryActivity, and drawing frames so view animations advance. Each test
 * checks two kinds of outcome: what the screens do (finishing, which activity starts next, toasts,
 * shown texts) and what is kept (the in-memory profile, its preference copy, the backend's
 * accounts and the encrypted token header).
 */
package com.nc.liteapp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.smssdk.SMSSDK
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.nc.chair.util.AESUtil
import com.nc.liteapp.module.login.LoginActivity
import com.nc.liteapp.module.login.RegisterActivity
import com.nc.liteapp.module.login.ResetPasswordActivity
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.module.navigation.NavigationActivity
import com.nc.liteapp.module.navigation.SplashActivity
import com.nc.liteapp.module.personal.setting.SettingActivity
import com.nc.liteapp.utils.PreferenceUtil
import com.nc.sharedmassagechair.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the account tests share: a returning user's granted permissions, the stored profile. */
abstract class AccountTest : JobTest() {
    /**
     * A getter rather than a stored value, so it is read again on each use and always gives the
     * application of the test that is running.
     */
    protected val app get() = RuntimeEnvironment.getApplication()

    /** As a user who answered MainActivity's permission prompts before. */
    protected fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Parses the "user" entry of the app's preference file with Gson. When no profile was ever
     * stored, getString returns null and Gson turns that into a null Data.
     */
    protected fun storedUser(): Data? = Gson().fromJson(
        app.getSharedPreferences(PreferenceUtil.FILE_NAME, Context.MODE_PRIVATE).getString("user", null), Data::class.java)

    /** Fills the register form with the SMS stand-in's code, the password twice, a sex and the protocol box, and sends it. */
    protected fun fillAndRegister(register: RegisterActivity, phone: String, password: String, sex: Int,
                                  done: () -> Boolean = { register.isFinishing }) {
        // Steps run in the order a user would follow. The code is only read after the request
        // button has been clicked and the looper idled, because SMSSDK.lastCode only has a code
        // once that click's work has run.
        register.findViewById<EditText>(R.id.register_phone_et).setText(phone)
        register.findViewById<View>(R.id.get_verification_btn).performClick()
        AppHost.idle()
        register.findViewById<EditText>(R.id.verification_code_et).setText(SMSSDK.lastCode(phone))
        register.findViewById<EditText>(R.id.register_password_et).setText(password)
        register.findViewById<EditText>(R.id.register_confirm_password_et).setText(password)
        // sex is a view id, R.id.male_btn or R.id.female_btn, and it is clicked like the other
        // boxes.
        register.findViewById<View>(sex).performClick()
        register.findViewById<View>(R.id.read_protocol_btn).performClick()
        register.findViewById<View>(R.id.register_btn).performClick()
        // By default this waits for the register screen to finish. Refusal tests pass a check on
        // the progress dialog instead, because a refused register screen stays open.
        AppHost.waitFor(condition = done)
    }

    /**
     * Null when no "token" header has been set. The tests compare it with AESUtil.encryptAES of
     * the profile token, so what gets checked is the encrypted token and not the raw one.
     */
    protected fun tokenHeader(): String? = OkGo.getInstance().commonHeaders.headersMap["token"]

    /** Fills the WeChat answer in as the WeChat app would hand it to WXEntryActivity, and returns the screen. */
    protected fun weChatAnswer(resp: SendAuth.Resp): WXEntryActivity {
        // The screen is launched with a plain intent and onResp is then called directly, the way
        // the WeChat app's callback would reach it. The caller gets the screen back so it can
        // check whether it finished.
        val entry = AppHost.launch(WXEntryActivity::class.java)
        // With no WeChat app here the launch intent is no WeChat callback, so the screen already finishes.
        entry.onResp(resp)
        return entry
    }

    /** Lets the display draw frames for the given time, which runs view animations such as the drawer's. */
    protected fun frames(activity: Activity, millis: Long) {
        // A 1×1 bitmap is enough, because drawing is only there to let each frame's animation step
        // run. With 600 ms, 600/16 gives 37 frames of 16 ms, which is 592 ms; any remainder below
        // 16 ms is dropped.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        repeat((millis / 16).toInt()) {
            AppHost.idle(16)
            activity.window.decorView.draw(Canvas(bitmap))
        }
    }
}

/** The account jobs, each run as a user runs it. */
class AccountJobsTest : AccountTest() {

    @Test
    fun startShowsSplashGuideAndSendsNewUserToLogin() {
        // No grant() here, so the main screen must raise the permission prompt before it sends the
        // new user to login.
        val splash = AppHost.launch(SplashActivity::class.java)
        assertTrue("共享按摩椅" in AppHost.texts(splash))
        // The two idles place the splash's hand-over between 2900 ms and 3000 ms: the screen is
        // still up at 2900 and has finished by 3000.
        AppHost.idle(2900)
        assertFalse(splash.isFinishing)
        AppHost.idle(100)
        assertTrue(splash.isFinishing)
        val guide = AppHost.next() as NavigationActivity
        // The banner's first child is the ViewPager that holds the guide pages.
        val pages = guide.findViewById<BGABanner>(R.id.banner_guide_content).getChildAt(0) as ViewPager
        assertEquals(2, pages.adapter!!.count)
        // Clicking the first page must leave the guide open. Only a click on the last page (index
        // 1 of 2) finishes it and opens the main screen.
        pages.getChildAt(0).performClick()
        assertFalse(guide.isFinishing)
        pages.currentItem = 1
        pages.getChildAt(1).performClick()
        assertTrue(guide.isFinishing)
        val main = AppHost.next() as MainActivity
        AppHost.idle()
        // The permission request is recorded as a started activity, and it comes before login. It
        // has to be taken off the list here, or AppHost.next would launch it instead of
        // LoginActivity.
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.action)
        assertTrue(AppHost.next() is LoginActivity)
        // Login is opened on top of the main screen and does not replace it.
        assertFalse(main.isFinishing)
    }

    @Test
    fun registerWithSmsCodeThenLogIn() {
        grant()
        val login = AppHost.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.goto_register_btn).performClick()
        val register = AppHost.next() as RegisterActivity
        val phone = "13900001111"
        // A phone number that is not in the backend's seed data, so registration goes through.
        fillAndRegister(register, phone, "pw-7788", R.id.female_btn)
        assertEquals("注册成功", lastToast())
        val made = backend.state.accounts.single { it.account == phone }
        // The sex chosen on the form reaches the backend account as its stored label.
        assertEquals("女", made.sex)
        logIn(phone, "pw-7788")
        assertEquals(made.userId.toDouble(), MyApplication.instance.userInfoBean.userId, 0.0)
    }

    @Test
    fun logInKeepsProfileAndFillsDrawer() {
        grant()
        val main = AppHost.launch(MainActivity::class.java)
        val login = AppHost.next() as LoginActivity
        login.findViewById<EditText>(R.id.phone_et).setText(SEED_PHONE)
        login.findViewById<EditText>(R.id.password_et).setText(SEED_PASSWORD)
        login.findViewById<View>(R.id.login_btn).performClick()
        AppHost.waitFor { login.isFinishing }
        val user = MyApplication.instance.userInfoBean
        assertTrue(user.isLogin)
        // The token must match the backend's first account, the one that SEED_PHONE logs into.
        assertEquals(backend.state.accounts[0].token, user.token)
        // The copy in the preference must equal the in-memory profile, so a restart restores the
        // same user.
        assertEquals(user, storedUser())
        assertEquals(AESUtil.encryptAES(user.token, BuildConfig.AES_KEY), tokenHeader())

        main.findViewById<View>(R.id.personal_iv).performClick()
        // Waiting for collect_num to read "1" shows that the drawer's data has arrived. The 600 ms
        // of frames then lets the drawer's opening animation finish.
        AppHost.waitFor { main.findViewById<TextView>(R.id.collect_num).text == "1" }
        frames(main, 600)
        assertTrue(main.findViewById<DrawerLayout>(R.id.main_drawer_layout).isDrawerOpen(Gravity.LEFT))
        val shown = AppHost.texts(main)
        // The text is also the failure message, so a failing run names the value that was missing.
        for (text in listOf("康康代理商", "500.0", "总积分   2000", "20", "100.0", "2", "1")) assertTrue(text, text in shown)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.delivery_num).visibility)
    }

    @Test
    fun resetForgottenPassword() {
        val login = AppHost.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.forget_password_btn).performClick()
        val reset = AppHost.next() as ResetPasswordActivity
        reset.findViewById<EditText>(R.id.reset_phone_et).setText(SEED_PHONE)
        reset.findViewById<View>(R.id.get_reset_verification_btn).performClick()
        // The code is read at once, without an idle, right after the click.
        reset.findViewById<EditText>(R.id.reset_verification_code_et).setText(SMSSDK.lastCode(SEED_PHONE))
        reset.findViewById<EditText>(R.id.reset_password_et).setText("new-pw-1")
        reset.findViewById<EditText>(R.id.reset_confirm_password_et).setText("new-pw-1")
        reset.findViewById<View>(R.id.reset_btn).performClick()
        AppHost.waitFor { reset.isFinishing }
        assertEquals("密码重置成功", lastToast())
        val old = AppHost.launch(LoginActivity::class.java)
        old.findViewById<EditText>(R.id.phone_et).setText(SEED_PHONE)
        old.findViewById<EditText>(R.id.password_et).setText(SEED_PASSWORD)
        old.findViewById<View>(R.id.login_btn).performClick()
        AppHost.waitFor { lastToast() == "账号或密码错误" }
        // After a refused login the screen stays open, ready for a retry.
        assertFalse(old.isFinishing)
        logIn(SEED_PHONE, "new-pw-1")
        assertTrue(MyApplication.instance.userInfoBean.isLogin)
    }

    @Test
    fun weChatLoginRegistersUnknownUnionidThenLogsIn() {
        val unionid = "wx-union-42"
        // The same string is used as the WeChat code, and it comes back as the register screen's
        // unionid. That string is unknown to the backend, so the app asks for registration.
        val register = weChatAnswers(unionid) as RegisterActivity
        assertEquals(unionid, register.unionid)
        val phone = "13700002222"
        fillAndRegister(register, phone, "wx-pw", R.id.male_btn)
        // Registering from this screen links the new account to the unionid.
        assertEquals(unionid, backend.state.accounts.single { it.account == phone }.wxId)

        // A second answer with the now-known unionid opens no screen. It logs in directly and
        // stores the profile and token header as a phone login does.
        assertNull(weChatAnswers(unionid))
        val user = MyApplication.instance.userInfoBean
        assertTrue(user.isLogin)
        assertEquals(phone, user.account)
        assertEquals(user, storedUser())
        assertEquals(AESUtil.encryptAES(user.token, BuildConfig.AES_KEY), tokenHeader())
    }

    @Test
    fun logOutFromSettings() {
        grant()
        logIn()
        val main = AppHost.launch(MainActivity::class.java)
        // Waits until the drawer shows the name from the profile refresh, so the logout below
        // clears a profile that has fully loaded.
        AppHost.waitFor { main.findViewById<TextView>(R.id.textView13).text == "康康代理商" }
        main.findViewById<View>(R.id.setting_ll).performClick()
        val settings = AppHost.next() as SettingActivity
        settings.findViewById<View>(R.id.log_off_tv).performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.confirm_log_off).performClick()
        assertFalse(popup.isShowing)
        assertTrue(settings.isFinishing)
        // Logging out resets both the in-memory profile and the preference copy to an empty Data,
        // rather than removing the entry.
        assertEquals(Data(), MyApplication.instance.userInfoBean)
        assertEquals(Data(), storedUser())
        assertTrue(AppHost.next() is LoginActivity)
    }

    @Test
    fun restartRestoresStoredProfileAndRefreshesIt() {
        grant()
        logIn()
        val token = MyApplication.instance.userInfoBean.token
        // The backend's money is changed behind the app, so 321.5 can only appear after a refresh
        // from the backend.
        backend.account(1).money = 321.5
        // A new process: nothing in memory, the profile only in the preference.
        MyApplication.instance.userInfoBean = Data()
        // Clearing the in-memory profile and dropping the token leaves only the preference copy,
        // as in a fresh process.
        dropToken()

        AppHost.launch(SplashActivity::class.java)
        AppHost.idle(SplashActivity.SLEEP_TIME.toLong())
        val guide = AppHost.next() as NavigationActivity
        val pages = guide.findViewById<BGABanner>(R.id.banner_guide_content).getChildAt(0) as ViewPager
        pages.currentItem = 1
        pages.getChildAt(1).performClick()
        val main = AppHost.next() as MainActivity
        // Once the main screen starts, the token and its encrypted header have been restored from
        // the preference alone.
        assertEquals(token, MyApplication.instance.userInfoBean.token)
        assertEquals(AESUtil.encryptAES(token, BuildConfig.AES_KEY), tokenHeader())
        AppHost.waitFor { main.findViewById<TextView>(R.id.user_money_tv).text == "321.5" }
        assertEquals("康康代理商", main.findViewById<TextView>(R.id.textView13).text)
        assertEquals(321.5, MyApplication.instance.userInfoBean.money, 0.0)
        assertEquals(321.5, storedUser()!!.money, 0.0)
        // A restored session must not send the user to login.
        assertNull(AppHost.next())
    }

    /** The login screen's WeChat button, then the WeChat app's approving answer; returns what WXEntryActivity opened. */
    private fun weChatAnswers(code: String): Activity? {
        val login = AppHost.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.wechat_login_btn).performClick()
        // The login screen finishes as soon as the WeChat request is made.
        assertTrue(login.isFinishing)
        weChatAnswer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code })
        // Two outcomes end the wait: an unknown unionid starts a register screen, and a known one
        // logs in without starting any screen. The return value is then a RegisterActivity or
        // null.
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null || MyApplication.instance.userInfoBean.isLogin }
        return AppHost.next()
    }
}
