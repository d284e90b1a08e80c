/*
 * Resets an account password using an SMS verification code. The get-code button checks for an
 * 11-character phone number, asks SMSSDK to send a code to it with country code 86, and starts a
 * background countdown that locks the button for 60 seconds by posting label updates to the
 * main-thread Handler. The reset button checks the phone, both password fields and the code in
 * order, then sends a PUT to the user endpoint with account, password and code, holding a loading
 * dialog until the reply. A reply code of 200 closes the screen. The SMS event handler stays
 * registered from onCreate to onDestroy.
 */
package com.nc.liteapp.module.login

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.DialogUtil
import com.nc.liteapp.utils.ToastUtil

class ResetPasswordActivity : BaseActivity() {

    /**
     * Built during field initialization on the UI thread, so it binds to the main Looper and its
     * posts from the countdown thread run where views may be touched.
     */
    private val mHandler: Handler = Handler()

    /**
     * Seconds left on the countdown, written by the countdown thread and read by its posted
     * lambdas. It is set back to 60 after each run so the next request counts from the start.
     */
    var remainingTime = 60

    private var code = ""
    /**
     * Receives SMSSDK callbacks and keeps the text form of each event's data in code.
     */
    var eh: EventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            val msg = Message()
            msg.arg1 = event
            msg.arg2 = result
            msg.obj = data
            // When data is null, Kotlin's toString on a nullable value yields the text "null"
            // rather than throwing.
            code = data.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        // SDK results reach eh only while it is registered. onDestroy unregisters it.
        SMSSDK.registerEventHandler(eh)
        initListener(this)
    }

    fun initListener(context: Context) {
        val touchlistener = TouchListener()
        findViewById<ImageView>(R.id.show_reset_password_btn).setOnTouchListener(touchlistener)

        findViewById<Button>(R.id.get_reset_verification_btn).setOnClickListener {
            // Only the length is checked, so "13800000000" passes and any other 11 characters
            // would too.
            if (findViewById<EditText>(R.id.reset_phone_et).text.toString().length != 11) ToastUtil.showToast(this, "请输入正确的手机号码")
            else {
                SMSSDK.getVerificationCode("86", findViewById<EditText>(R.id.reset_phone_et).text.toString())
                // Sets the label at once so the button changes before the first tick arrives a
                // moment later.
                findViewById<Button>(R.id.get_reset_verification_btn).text = "倒计时60秒"
                Thread(MyCountDownTimer()).start()
            }
        }

        findViewById<Button>(R.id.reset_btn).setOnClickListener {
            // Checks run top to bottom and the first failure shows its toast and stops. For
            // example, an empty confirm field with a filled password reports the empty-password
            // message, not the mismatch.
            when {
                findViewById<EditText>(R.id.reset_phone_et).text.length != 11 -> ToastUtil.showToast(this, "请输入正确的手机号码")
                findViewById<EditText>(R.id.reset_confirm_password_et).text.isEmpty() || findViewById<EditText>(R.id.reset_password_et).text.isEmpty() -> ToastUtil.showToast(this, "密码不能为空")
                findViewById<EditText>(R.id.reset_password_et).text.toString() != findViewById<EditText>(R.id.reset_confirm_password_et).text.toString() -> ToastUtil.showToast(this, "两次输入密码不一致")
                findViewById<EditText>(R.id.reset_verification_code_et).text.isEmpty() -> ToastUtil.showToast(this, "验证码不能为空")
                else -> {
                    // The dialog is dismissed on both success paths and on error, so it never
                    // outlives the request's callback.
                    val dialog = DialogUtil.showLoadingDialog(this)
                    // 执行网络请求
                    OkGo.put<ResObject<String>>(BuildConfig.DOMAIN_API + "user").tag(this)
                            .params("account", findViewById<EditText>(R.id.reset_phone_et).text.toString())
                            .params("password", findViewById<EditText>(R.id.reset_password_et).text.toString())
                            .params("code", findViewById<EditText>(R.id.reset_verification_code_et).text.toString())
                            .execute(object: JsonCallback<ResObject<String>>(){
                                override fun onSuccess(response: Response<ResObject<String>>?) {
                                    // A code of 200 shows the server message and finishes the
                                    // activity. Any other code shows the message and leaves the
                                    // form open for another try.
                                    when (response!!.body().code) {
                                        200 -> {
                                            ToastUtil.showToast(this@ResetPasswordActivity, response.body().message)
                                            dialog.dismiss()
                                            finish()
                                        }
                                        else -> {
                                            dialog.dismiss()
                                            ToastUtil.showToast(this@ResetPasswordActivity, response.body().message)
                                        }
                                    }
                                }

                                override fun onError(response: Response<ResObject<String>>?) {
                                    // The superclass handling runs first, then a generic
                                    // network-error toast replaces any server message.
                                    super.onError(response)
                                    ToastUtil.showToast(this@ResetPasswordActivity, "网络错误")
                                    dialog.dismiss()
                                }
                            })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SMSSDK.unregisterEventHandler(eh)
    }

    /**
     * Each pass decrements before posting, so the label reads 59 down to 0 with one-second sleeps
     * between passes. The button is then unlocked with a resend label.
     */
    inner class MyCountDownTimer : Runnable {
        override fun run() {
            while (remainingTime > 0) {
                remainingTime--
                mHandler.post {
                    // The lambda reads remainingTime when the main thread runs it, not when it was
                    // posted.
                    findViewById<Button>(R.id.get_reset_verification_btn).isClickable = false
                    findViewById<Button>(R.id.get_reset_verification_btn).text = "倒计时" + remainingTime.toString() + "秒"
                }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
            }
            mHandler.post {
                findViewById<Button>(R.id.get_reset_verification_btn).isClickable = true
                findViewById<Button>(R.id.get_reset_verification_btn).text = "重新发送"
            }
            remainingTime = 60
        }
    }

    inner class TouchListener : View.OnTouchListener {
        /**
         * Returning true consumes every event, so the icon keeps receiving the UP or CANCEL that
         * re-masks the fields.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (v.id) {
                com.nc.sharedmassagechair.R.id.show_reset_password_btn -> when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        findViewById<EditText>(R.id.reset_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
                        // Moving the selection to the text's length puts the cursor at the end
                        // after the transformation method changes.
                        findViewById<EditText>(R.id.reset_password_et).setSelection(findViewById<EditText>(R.id.reset_password_et).length())
                        findViewById<EditText>(R.id.reset_confirm_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
                        findViewById<EditText>(R.id.reset_confirm_password_et).setSelection(findViewById<EditText>(R.id.reset_confirm_password_et).length())
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // On release or a cancelled touch, both fields are masked again.
                        findViewById<EditText>(R.id.reset_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
                        findViewById<EditText>(R.id.reset_password_et).setSelection(findViewById<EditText>(R.id.reset_password_et).length())
                        findViewById<EditText>(R.id.reset_confirm_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
                        findViewById<EditText>(R.id.reset_confirm_password_et).setSelection(findViewById<EditText>(R.id.reset_confirm_password_et).length())
                    }
                }
                else -> {
                }
            }
            return true
        }
    }
}
