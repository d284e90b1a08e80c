/*
 * Signs a user in with an account and password, or hands off to WeChat authorization, and also
 * opens the registration and password-reset screens. The login click checks both fields, shows a
 * loading dialog and sends an encrypted GET request. On code 200 the returned user is marked
 * logged in and kept on the application object. Its encrypted token then becomes a common OkGo
 * header, its JSON is saved to preferences and the screen closes. Every response path dismisses
 * the dialog.
 */
package com.nc.liteapp.module.login

import com.nc.liteapp.BuildConfig
import android.os.Bundle
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.nc.chair.util.AESUtil
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.login.data.UserInfoBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.DialogUtil
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.MD5Util
import com.nc.liteapp.utils.PreferenceUtil
import com.nc.liteapp.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Stays null until onCreate sets it; the WeChat button reaches it through a safe call.
    private var api: IWXAPI? = null
    val action = "jason.broadcast.action"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initListener()
        // initListener runs before the API is created, which works because api is read only when a
        // button is clicked.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)

        api?.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun initListener() {
        login_btn.setOnClickListener {
            // The account is checked first, so an empty form shows only the account toast.
            if (phone_et.text.length == 0) {
                ToastUtil.showToast(this, "账号不能为空")
            } else if (password_et.text.length == 0) {
                ToastUtil.showToast(this, "密码不能为空")
            } else {
                var loadingDialog = DialogUtil.showLoadingDialog(this)

                // tag(this) ties the request to this activity so it can be cancelled by that tag.
                OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "user")     // 请求方式和请求url
                    .tag(this)                             // 请求的 tag
                    .params("account",AESUtil.encryptAES(phone_et.text.toString(),BuildConfig.AES_KEY))
                    .params("password",AESUtil.encryptAES(MD5Util.md5(password_et.text.toString()),BuildConfig.AES_KEY))
                    .execute(object : JsonCallback<UserInfoBean>() {
                        override fun onSuccess(response: Response<UserInfoBean>?) {

                            // The response and its body are forced non-null; any code other than
                            // 200 shows the server's message and leaves the screen open.
                            if (response!!.body().code == 200) {
                                var userInfoBean = response.body().data

                                userInfoBean.isLogin = true
                                MyApplication.instance.userInfoBean = userInfoBean
                                val headers = HttpHeaders()
                                headers.put("token", AESUtil.encryptAES(userInfoBean.token,BuildConfig.AES_KEY))
                                // Common headers go on every later OkGo request, so the token
                                // travels with them until it is replaced.
                                OkGo.getInstance().addCommonHeaders(headers)

                                var gson = Gson()

                                var userJson = gson.toJson(userInfoBean)

                                // A delegated property: the assignment on the next line stores the
                                // JSON under the key "user" through PreferenceUtil.
                                var userData: String by PreferenceUtil(this@LoginActivity,"user","")
                                userData = userJson

                                loadingDialog.dismiss()
                                finish()
                            } else {
                                loadingDialog.dismiss()
                                ToastUtil.showToast(this@LoginActivity, response.body().message)
                            }
                        }
                        override fun onError(response: Response<UserInfoBean>?) {
                            super.onError(response)
                            // On a network failure the activity stays open so the user can try
                            // again.
                            loadingDialog.dismiss()
                            ToastUtil.showToast(this@LoginActivity, "网络错误")
                        }
                    })

            }
        }

        goto_register_btn.setOnClickListener {

            var data = Bundle()

            // The literal string "null" is passed here, not a null value.
            data.putString("wxcode","null")

            ISkipActivityUtil.startIntent(this, RegisterActivity::class.java, data)
        }

        forget_password_btn.setOnClickListener {
            ISkipActivityUtil.startIntent(this, ResetPasswordActivity::class.java)
        }

        wechat_login_btn.setOnClickListener {
            var req = SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state carries the send time in milliseconds.
            req.state = System.currentTimeMillis().toString();
            api?.sendReq(req);
            // The activity closes as soon as the request is sent, without waiting for any result
            // here.
            finish()
        }
    }


}
