/*
 * Collects a feedback message and contact details, checks their lengths, and posts them as encoded
 * query parameters to the feedback endpoint. The submit button's handler runs the checks, calls
 * submitFeedback and then closes the screen at once. The server's reply therefore arrives after
 * the screen has closed, and it is shown as a toast through the context passed in.
 */
package com.nc.liteapp.module.personal.setting

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import java.net.URLEncoder

class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        //顶部组件初始化
        val top_title_tv = findViewById<TextView>(R.id.top_title_tv)
        top_title_tv.text = "意见反馈"
        val top_back_iv = findViewById<ImageView>(R.id.top_back_iv)
        top_back_iv.setOnClickListener() {
            finish()
        }
        val submit_feedback_btn = findViewById<Button>(R.id.submit_feedback_btn)
        submit_feedback_btn.setOnClickListener{
            val feedback_message = findViewById<EditText>(R.id.feedback_message)
            val feedback_contact_information = findViewById<EditText>(R.id.feedback_contact_information)
            val message = feedback_message.text.toString()
            val contactInformation = feedback_contact_information.text.toString()
            // Lengths count UTF-16 chars, so 14 Chinese characters are rejected and 15 pass; the
            // message check runs first, so a tap shows at most one toast.
            if (message.length <15) {
                ToastUtil.showToast(this,"请输入至少15个字的意见反馈。")
            }else if (contactInformation.length <8){
                ToastUtil.showToast(this,"请输入正确的联系方式")
            }else{
                submitFeedback(message,contactInformation,this)
                // finish() runs right after the request is queued, not after the reply.
                finish()
            }
        }
    }
    /**
     * Builds the URL, sends a POST tagged with this activity, and reports the outcome as a toast
     * through the given context.
     */
    fun submitFeedback(description:String,contactWay:String,context: Context){
        // query values are encoded so user text cannot add or alter parameters
        val url =
            BuildConfig.DOMAIN_API + "feedback"+
                    "?description=" + URLEncoder.encode(description, "UTF-8") +
                    "&contactWay=" + URLEncoder.encode(contactWay, "UTF-8")
        OkGo.post<ResObject<String>>(url).tag(this)
            .execute(object : JsonCallback<ResObject<String>>() {
                override fun onSuccess(response: Response<ResObject<String>>) {
                    // Both branches show the server's message, so a non-200 code is reported the
                    // same way as success.
                    when(response.body().code){
                        200-> ToastUtil.showToast(context,response.body().message)
                        else-> ToastUtil.showToast(context,response.body().message)
                    }
                }
                override fun onError(response: Response<ResObject<String>>?) {
                    super.onError(response)
                    // On error a fixed network-error text is shown instead of any server message.
                    ToastUtil.showToast(context,"网络错误")
                }
            })
    }
}
