package com.nc.liteapp

import android.widget.EditText
import com.lzy.okgo.OkGo
import com.nc.liteapp.module.login.LoginActivity
import com.nc.liteapp.module.login.data.UserInfoBean
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/**
 * Base of the job tests: each test gets a backend stand-in with its seed state and an app whose
 * process-wide state (MyApplication.instance) is as after a fresh start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    lateinit var backend: BackendServer

    @Before
    fun freshStart() {
        backend = AppHost.freshBackend()
        dropToken()
        with(MyApplication.instance) {
            userInfoBean = UserInfoBean().data
            cet = 0L
            paySuccess = false
            isCharging = false
            deviceMAC = ""
            havelink = false
            online_control = 0
            connectType = ""
        }
    }

    /** Countdowns and answers still on their way end in this test, not the next. */
    @After
    fun settle() {
        AppHost.endCountdowns()
        AppHost.settle()
        dropToken()
    }

    /** The token header is process-wide state of OkGo, as after a fresh start. */
    fun dropToken() {
        OkGo.getInstance().commonHeaders.headersMap.remove("token")
    }

    /** Logs in through the login screen as a user does; the seed account by default. */
    fun logIn(phone: String = SEED_PHONE, password: String = SEED_PASSWORD) {
        val login = AppHost.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.phone_et).setText(phone)
        login.findViewById<EditText>(R.id.password_et).setText(password)
        login.findViewById<android.view.View>(R.id.login_btn).performClick()
        AppHost.waitFor { login.isFinishing }
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    companion object {
        const val SEED_PHONE = "13800000000"
        const val SEED_PASSWORD = "123456"
    }
}
