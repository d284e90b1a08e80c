/*
 * Collects a phone number, a password entered twice, an SMS verification code, a sex choice and
 * agreement to the user protocol, then posts a registration request to the server. onCreate
 * registers the SMS event handler, reads an optional unionid extra and wires every listener
 * through initListener; onDestroy unregisters the handler. Requesting a code starts a worker
 * thread that counts down and posts label updates through mHandler to the main thread.
 * Registration goes to the "user" endpoint when unionid is empty and to "wx_register" otherwise,
 * with account, password and nick encrypted by AESUtil under BuildConfig.AES_KEY.
 */
package com.nc.liteapp.module.login

import com.nc.liteapp.BuildConfig
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.chair.util.AESUtil
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.personal.setting.UserProtocolActivity
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.DialogUtil
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    // Created without a Looper argument while the activity is built on the main thread, so it
    // binds to that thread and MyCountDownTimer's posts touch views there.
    private val mHandler = Handler()
    // Seconds left on the resend countdown; MyCountDownTimer takes it down to 0 and then sets it
    // back to 60 for the next request.
    var remainingTime = 60
    // An empty value selects plain registration; any other value from the launching intent selects
    // the third-party endpoint and is sent as the unionid parameter.
    var unionid = ""
    private var code = ""
    // Receives SMSSDK callbacks between onCreate and onDestroy; each callback overwrites code with
    // the string form of its data argument.
    var eh: EventHandler = object : EventHandler() {

        override fun afterEvent(event: Int, result: Int, data: Any?) {
            val msg = Message()
            msg.arg1 = event
            msg.arg2 = result
            msg.obj = data
            code = data.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Registered before any listener exists, so the callbacks from getVerificationCode reach
        // eh.
        SMSSDK.registerEventHandler(eh)
        // Only a non-null extra replaces the empty default.
        if (intent.extras.getString("unionid") != null) {
            unionid = intent.extras.getString("unionid")
        }
        initListener(unionid)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onCreate, so SMSSDK no longer holds this activity's
        // handler after it is destroyed.
        SMSSDK.unregisterEventHandler(eh)
    }


    // The parameter shadows the field, so the register click handler tests and sends the value
    // passed in here, which is captured when the listeners are wired.
    fun initListener(unionid: String) {
        val btnMale = findViewById<CheckBox>(com.nc.sharedmassagechair.R.id.male_btn)
        val btnFemale = findViewById<CheckBox>(com.nc.sharedmassagechair.R.id.female_btn)
        // The two checkboxes act as a radio pair: a click always leaves only the clicked one
        // checked.
        btnMale.setOnClickListener {
            btnMale.isChecked = true
            btnFemale.isChecked = false
        }
        btnFemale.setOnClickListener {
            btnMale.isChecked = false
            btnFemale.isChecked = true
        }


        val touchlistener = TouchListener()
        findViewById<ImageView>(R.id.show_password_btn).setOnTouchListener(touchlistener)

        findViewById<Button>(R.id.get_verification_btn).setOnClickListener {
            // Only the length is checked, so any 11-character entry passes.
            if (register_phone_et.text.toString().length != 11) {
                ToastUtil.showToast(this@RegisterActivity, "请输入正确的手机号码")
            } else {
                SMSSDK.getVerificationCode("86", register_phone_et.text.toString())
                get_verification_btn.text = "倒计时60秒"
                // Each tap sets the label to 60 seconds and starts a new countdown thread; that
                // thread makes the button unclickable from its first tick.
                Thread(MyCountDownTimer()).start()
            }

        }
        protoclo_btn.setOnClickListener {
            ISkipActivityUtil.startIntent(this@RegisterActivity, UserProtocolActivity::class.java)
        }


        //register_btn
        findViewById<Button>(R.id.register_btn).setOnClickListener {
            // Sex is female only when female_btn is checked and male otherwise; the later check
            // rejects the case where neither box is checked.
            val sex: String
            if (female_btn.isChecked) {
                sex = "女"
            } else {
                sex = "男"
            }
            // The checks run in order and only the first one that fails shows a toast. For
            // example, a 10-digit phone with empty passwords reports only the phone error.
            if (register_phone_et.text.length != 11) {
                ToastUtil.showToast(this@RegisterActivity, "请输入正确的手机号码")
            } else if (register_confirm_password_et.text.length == 0 || register_password_et.text.length == 0){
                ToastUtil.showToast(this@RegisterActivity, "密码不能为空")
            } else if (register_password_et.text.toString() != register_confirm_password_et.text.toString()) {
                ToastUtil.showToast(this@RegisterActivity, "两次输入密码不一致")
            } else if (verification_code_et.text.length == 0) {
                ToastUtil.showToast(this@RegisterActivity, "验证码不能为空")
            } else if (!female_btn.isChecked && !male_btn.isChecked) {
                ToastUtil.showToast(this@RegisterActivity, "请选择性别")
            } else if (!read_protocol_btn.isChecked) {
                ToastUtil.showToast(this@RegisterActivity, "请同意阅读并同意《康康使用服务协议》")
            } else {
                // The loading dialog is dismissed in both onSuccess and onError of whichever
                // request runs.
                val dialog = DialogUtil.showLoadingDialog(this@RegisterActivity)
                when{
                    unionid.equals("") -> {
                        // Inside the lambda, this is the activity, so the request is tagged with
                        // it.
                        OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "user")
                                .tag(this)
                                .params("account", AESUtil.encryptAES(register_phone_et.text.toString(), BuildConfig.AES_KEY))
                                .params("password", AESUtil.encryptAES(register_password_et.text.toString(), BuildConfig.AES_KEY))
                                .params("nick", AESUtil.encryptAES(register_phone_et.text.toString(), BuildConfig.AES_KEY))
                                .params("sex", sex)
                                .params("code", verification_code_et.text.toString())
                                .execute(object : JsonCallback<ResObject<String>>() {
                                    override fun onSuccess(response: Response<ResObject<String>>?) {
                                        dialog.dismiss()
                                        ToastUtil.showToast(this@RegisterActivity, response!!.body().message)
                                        // The server message is shown for every response, but the
                                        // activity closes only when the body code equals 200.
                                        if (response.body().code == 200) finish()
                                    }

                                    override fun onError(response: Response<ResObject<String>>?) {
                                        dialog.dismiss()
                                        super.onError(response)
                                    }
                                })
                    }
                    else -> {
                        //第三方注册
                        OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "wx_register")
                                .tag(this)
                                .params("account", AESUtil.encryptAES(register_phone_et.text.toString(), BuildConfig.AES_KEY))
                                .params("password", AESUtil.encryptAES(register_password_et.text.toString(), BuildConfig.AES_KEY))
                                .params("nick", AESUtil.encryptAES(register_phone_et.text.toString(), BuildConfig.AES_KEY))
                                .params("sex", sex)
                                .params("code", verification_code_et.text.toString())
                                .params("unionid", unionid)
                                .execute(object : JsonCallback<ResObject<String>>() {
                                    override fun onSuccess(response: Response<ResObject<String>>?) {
                                        dialog.dismiss()
                                        ToastUtil.showToast(this@RegisterActivity, response!!.body().message)
                                        // Same handling as the plain branch: show the message, and
                                        // finish only on code 200.
                                        if (response.body().code == 200) finish()
                                    }

                                    override fun onError(response: Response<ResObject<String>>?) {
                                        dialog.dismiss()
                                        super.onError(response)
                                    }
                                })
                    }
                }


            }
        }


    }

    // Shows both password fields as plain text while the eye icon is held down, and masks them
    // again on release or cancel.
    inner class TouchListener : View.OnTouchListener{
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (v.id == com.nc.sharedmassagechair.R.id.show_password_btn){
                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        register_password_et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        // Places the cursor at the end of the text after the transformation
                        // changes.
                        register_password_et.setSelection(register_password_et.length())
                        register_confirm_password_et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        register_confirm_password_et.setSelection(register_confirm_password_et.length())
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        register_password_et.transformationMethod = PasswordTransformationMethod.getInstance()
                        register_password_et.setSelection(register_password_et.length())
                        register_confirm_password_et.transformationMethod = PasswordTransformationMethod.getInstance()
                        register_confirm_password_et.setSelection(register_confirm_password_et.length())
                    }
                }
            }
            // Returning true consumes the gesture, so the view keeps receiving the ACTION_UP or
            // ACTION_CANCEL that follows ACTION_DOWN.
            return true
        }

    }


    // Runs on a worker thread and decrements once per second, posting each new value. Starting
    // from 60, it posts 59 down to 0 over about 60 seconds and then posts the resend state.
    inner class MyCountDownTimer : Runnable {
        override fun run() {
            while (remainingTime > 0) {
                remainingTime--
                mHandler.post {

                    get_verification_btn.isClickable = false
                    get_verification_btn.text = "倒计时" + remainingTime.toString() + "秒"

                }
                // An interruption is ignored, and the loop carries on with the next tick.
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }

            }
            // Makes the button clickable again and labels it for resending.
            mHandler.post {

                get_verification_btn.isClickable = true
                get_verification_btn.text = "重新发送"
            }
            // Resetting after the loop means the next tap counts down from 60 again.
            remainingTime = 60
        }
    }
}
