/*
 * Covers the branches behind the account jobs: the order in which forms are checked before
 * sending, backend refusals that must leave screens and stored state alone, cancel paths, and how
 * the main screen starts with a stored profile that is logged out, refused or unreachable. Two
 * checks show whether a request was sent. No dialog at all means nothing went out. A dialog that
 * is no longer showing means an answer arrived and was handled. A cancelled WeChat answer is
 * checked instead through OkGo's dispatcher, which must have no running or queued calls.
 */
package com.nc.liteapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.smssdk.SMSSDK
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.nc.liteapp.module.login.LoginActivity
import com.nc.liteapp.module.login.RegisterActivity
import com.nc.liteapp.module.login.ResetPasswordActivity
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.module.personal.setting.SettingActivity
import com.nc.liteapp.utils.PreferenceUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules, branches and error paths the account jobs rest on. */
class AccountRulesTest : AccountTest() {

    @Test
    fun logInRefusesEmptyFieldsAndShowsBackendRefusal() {
        val login = AppHost.launch(LoginActivity::class.java)
        val button = login.findViewById<View>(R.id.login_btn)
        // The empty account is reported before the empty password, so one click with both fields
        // empty gives only the account message.
        button.performClick()
        assertEquals("账号不能为空", lastToast())
        login.findViewById<EditText>(R.id.phone_et).setText(SEED_PHONE)
        button.performClick()
        assertEquals("密码不能为空", lastToast())
        assertNull("nothing is sent", ShadowDialog.getLatestDialog())

        login.findViewById<EditText>(R.id.password_et).setText("wrong-pw")
        button.performClick()
        AppHost.waitFor { lastToast() == "账号或密码错误" }
        // The refusal arrives as a toast, the dialog is dismissed, and the login screen stays
        // open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(login.isFinishing)
        assertFalse(MyApplication.instance.userInfoBean.isLogin)
        // A refused login stores no profile and sets no token header.
        assertNull(storedUser())
        assertNull(tokenHeader())
    }

    @Test
    fun registerChecksTheFormBeforeSending() {
        // The register screen is reached from login, as a user gets there, not launched directly.
        val register = AppHost.launch(LoginActivity::class.java).let {
            it.findViewById<View>(R.id.goto_register_btn).performClick()
            AppHost.next() as RegisterActivity
        }
        // The account count is taken before any submit, so the end of the test can show that no
        // refused form created an account.
        val accounts = backend.state.accounts.size
        fun field(id: Int, text: String) = register.findViewById<EditText>(id).setText(text)
        fun submitGives(toast: String) {
            register.findViewById<View>(R.id.register_btn).performClick()
            assertEquals(toast, lastToast())
        }
        // A seven-digit phone number is refused both when asking for a code (no code is issued)
        // and when submitting.
        field(R.id.register_phone_et, "1390000")
        register.findViewById<View>(R.id.get_verification_btn).performClick()
        assertEquals("请输入正确的手机号码", lastToast())
        assertNull(SMSSDK.lastCode("1390000"))
        submitGives("请输入正确的手机号码")
        field(R.id.register_phone_et, SEED_PHONE)
        // From here each submit fixes one field and gets the next message. The order is phone,
        // password, matching passwords, code, sex, protocol.
        submitGives("密码不能为空")
        field(R.id.register_password_et, "pw-1")
        field(R.id.register_confirm_password_et, "pw-2")
        submitGives("两次输入密码不一致")
        field(R.id.register_confirm_password_et, "pw-1")
        submitGives("验证码不能为空")
        // Any non-empty code passes this local check. It is only compared once something is sent.
        field(R.id.verification_code_et, "1234")
        submitGives("请选择性别")
        val male = register.findViewById<CheckBox>(R.id.male_btn)
        val female = register.findViewById<CheckBox>(R.id.female_btn)
        male.performClick()
        female.performClick()
        // Clicking male and then female leaves only female checked, so the two boxes work as a
        // single choice.
        assertTrue(female.isChecked && !male.isChecked)
        submitGives("请同意阅读并同意《康康使用服务协议》")
        // Even with the last field missing, nothing reaches the backend and no account is created.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog())
        assertEquals(accounts, backend.state.accounts.size)
        assertFalse(register.isFinishing)
    }

    @Test
    fun resetChecksTheFormAndKeepsTheScreenOnRefusal() {
        val reset = AppHost.launch(ResetPasswordActivity::class.java)
        fun field(id: Int, text: String) = reset.findViewById<EditText>(id).setText(text)
        field(R.id.reset_phone_et, "139")
        // A three-digit phone number gets the same format message, and no code is issued.
        reset.findViewById<View>(R.id.get_reset_verification_btn).performClick()
        assertEquals("请输入正确的手机号码", lastToast())
        assertNull(SMSSDK.lastCode("139"))
        field(R.id.reset_phone_et, "13911112222")
        field(R.id.reset_verification_code_et, "1234")
        field(R.id.reset_password_et, "pw-1")
        field(R.id.reset_confirm_password_et, "pw-2")
        // Different passwords are caught before sending, even though every other field is filled.
        reset.findViewById<View>(R.id.reset_btn).performClick()
        assertEquals("两次输入密码不一致", lastToast())
        assertNull("nothing is sent", ShadowDialog.getLatestDialog())

        field(R.id.reset_confirm_password_et, "pw-1")
        reset.findViewById<View>(R.id.reset_btn).performClick()
        // Once the form is valid, the request goes out for a phone the backend does not know. The
        // refusal dismisses the dialog and keeps the reset screen open.
        AppHost.waitFor { lastToast() == "该手机号未注册" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(reset.isFinishing)
    }

    @Test
    fun cancelledWeChatAnswerJustCloses() {
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        val entry = weChatAnswer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        // Counted right after onResp returns. A cancelled answer sends no request at all.
        assertEquals("nothing is sent", 0, calls.runningCallsCount() + calls.queuedCallsCount())
        assertTrue(entry.isFinishing)
        AppHost.idle()
        // The looper is idled first, so any screen a cancelled answer might start would already be
        // queued. None is.
        assertNull(AppHost.next())
        assertFalse(MyApplication.instance.userInfoBean.isLogin)
    }

    @Test
    fun startSendsToLoginWhenStoredProfileIsLoggedOutOrRefused() {
        grant()
        val prefs = app.getSharedPreferences(PreferenceUtil.FILE_NAME, Context.MODE_PRIVATE)
        // A stored empty Data counts as logged out, so login opens at once and no request is
        // needed.
        prefs.edit().putString("user", Gson().toJson(Data())).commit()
        AppHost.launch(MainActivity::class.java)
        assertTrue(AppHost.next() is LoginActivity)
        assertFalse(MyApplication.instance.userInfoBean.isLogin)

        // A profile whose account the backend no longer knows.
        prefs.edit().putString("user", Gson().toJson(Data(userId = 77.0, token = "old", isLogin = true))).commit()
        AppHost.launch(MainActivity::class.java)
        AppHost.waitFor { lastToast() == "用户不存在，请重新登录" }
        assertTrue(AppHost.next() is LoginActivity)
    }

    @Test
    fun cancellingLogOutKeepsTheProfile() {
        logIn()
        val user = MyApplication.instance.userInfoBean
        val settings = AppHost.launch(SettingActivity::class.java)
        settings.findViewById<View>(R.id.log_off_tv).performClick()
        val popup = shadowOf(app).latestPopupWindow
        // Cancelling closes the popup only. The settings screen, the profile and its preference
        // copy all stay as they were.
        popup.contentView.findViewById<View>(R.id.cancel_log_off).performClick()
        assertFalse(popup.isShowing)
        assertFalse(settings.isFinishing)
        assertEquals(user, MyApplication.instance.userInfoBean)
        assertEquals(user, storedUser())
        assertNull(AppHost.next())
    }

    /** A registration the backend refuses (the phone is taken) keeps the form open, by phone and by WeChat. */
    @Test
    fun refusedRegistrationKeepsTheForm() {
        // The first round registers by phone only. The second adds a unionid extra, as a WeChat
        // registration would. Both use SEED_PHONE, which is already taken.
        for (extras in listOf(Bundle(), Bundle().apply { putString("unionid", "wx-union-7") })) {
            val register = AppHost.launch(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java).putExtras(extras))
            // A refused form stays open, so the wait is for the progress dialog to close rather
            // than for the screen to finish.
            fillAndRegister(register, SEED_PHONE, "pw-1", R.id.male_btn) { !ShadowDialog.getLatestDialog().isShowing }
            assertEquals("该手机号已注册", lastToast())
            assertFalse(register.isFinishing)
        }
        // Both refusals together still leave a single account for the seed phone.
        assertEquals(1, backend.state.accounts.count { it.account == SEED_PHONE })
    }

    /** The main screen gets its tabs and drawer when the profile is refused or the network is down. */
    @Test
    fun mainScreenIsBuiltWhenTheProfileCannotBeHad() {
        grant()
        MyApplication.instance.userInfoBean = Data(userId = 77.0, token = "old", isLogin = true)
        val refused = AppHost.launch(MainActivity::class.java)
        AppHost.waitFor { lastToast() == "用户不存在，请重新登录" }
        assertTrue(AppHost.next() is LoginActivity)
        // The tabs are set up even when the profile is refused and the user is sent to login.
        assertNotNull(refused.findViewById<ViewPager>(R.id.homeVp).adapter)

        logIn()
        backend.stop()
        for (inMemory in listOf(true, false)) {
            // The first round has the profile in memory. The second keeps it only in the
            // preference, as after a restart.
            if (!inMemory) MyApplication.instance.userInfoBean = Data() // a new process: the profile only in the preference
            // Shown toasts are cleared, so the wait below only accepts the network error from this
            // launch and not the one from the round before.
            ShadowToast.reset()
            val main = AppHost.launch(MainActivity::class.java)
            AppHost.waitFor { lastToast() == "网络错误" }
            assertNotNull(main.findViewById<ViewPager>(R.id.homeVp).adapter)
            // The drawer button is still wired up when the profile cannot be fetched.
            assertTrue(main.findViewById<View>(R.id.personal_iv).hasOnClickListeners())
        }
    }

    /** A first start asks for all five permissions at once; sliding the drawer open unlogged opens login once. */
    @Test
    fun firstStartAsksAllPermissionsAndTheDrawerOpensLoginOnce() {
        // No grant() here, so this is a first start.
        val main = AppHost.launch(MainActivity::class.java)
        val prompt = shadowOf(app).nextStartedActivity
        // All five permissions are asked for in one request, in this order.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION),
                prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        // This takes the login that the first start opens, so the list below only holds starts
        // caused by the drawer.
        assertTrue(AppHost.next() is LoginActivity)

        main.findViewById<DrawerLayout>(R.id.main_drawer_layout).openDrawer(Gravity.LEFT)
        frames(main, 600)
        assertTrue(main.findViewById<DrawerLayout>(R.id.main_drawer_layout).isDrawerOpen(Gravity.LEFT))
        // Reads started intents until none is left, so repeated starts from the drawer sliding
        // open would all be counted.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        // Opening the drawer while logged out opens login exactly once.
        assertEquals(listOf(LoginActivity::class.java.name), started)
    }

    /** The shared application is the app's own, with its context. */
    @Test
    fun sharedApplicationIsTheRunningOne() {
        // MyApplication.instance is the same object as Robolectric's application, so string
        // resources resolve the same way through either.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.instance)
        assertEquals(app.getString(R.string.app_name), MyApplication.instance.getString(R.string.app_name))
    }
}
