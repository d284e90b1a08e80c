/*
 * Runs the settings screen, whose rows open the about page, the feedback form, or a centred
 * log-off confirmation popup. LogOffPopView dims the host window as soon as it is constructed and
 * restores full opacity on confirm, cancel or dismiss. Confirming replaces the in-memory user with
 * an empty Data and writes that empty object as JSON to the "user" preference. It then closes
 * settings and opens login.
 */
package com.nc.liteapp.module.personal.setting

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.google.gson.Gson
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.login.LoginActivity
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.PreferenceUtil

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        //顶部组件初始化
        val top_title_tv = findViewById<TextView>(R.id.top_title_tv)
        top_title_tv.text = "设置"
        val top_back_iv = findViewById<ImageView>(R.id.top_back_iv)
        top_back_iv.setOnClickListener() {
            finish()
        }
        val about_tv = findViewById<TextView>(R.id.about_tv)
        about_tv.setOnClickListener {
            ISkipActivityUtil.startIntent(this, AboutUsActivity::class.java)
        }
        val log_off_tv = findViewById<TextView>(R.id.log_off_tv)
        log_off_tv.setOnClickListener { v ->
            val mPopupWindow = LogOffPopView(this)
            val dm = DisplayMetrics()
            val w_manager =
                getSystemService(Context.WINDOW_SERVICE) as WindowManager
            w_manager.defaultDisplay.getMetrics(dm)
            // The popup takes three quarters of the width and a quarter of the height, e.g.
            // 1080x1920 pixels gives 810x480; this overrides the MATCH_PARENT/WRAP_CONTENT set in
            // initView.
            val width = dm.widthPixels * 3 / 4   // 宽度
            val height = dm.heightPixels * 1 / 4 // 高度
            mPopupWindow.width = width
            mPopupWindow.height = height
            //设置弹出窗体显示的位置
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0)
        }
        //点击了意见反馈接口
        val user_feedback_tv = findViewById<TextView>(R.id.user_feedback_tv)
        user_feedback_tv.setOnClickListener {
            ISkipActivityUtil.startIntent(this, FeedbackActivity::class.java)

        }
    }
    /**
     * Construction alone dims the activity, because init calls initView, which sets alpha 0.5,
     * before showAtLocation is ever called.
     */
    class LogOffPopView
        (context: Activity) : PopupWindow(
        context
    ) {
        // holds the contentView
        private var mView: View? = null
        var mHandler: Handler

        private fun initView(context: Activity) {
            this.mView = context.layoutInflater.inflate(R.layout.dialog_switch_account, null)
            val cancelButton = mView!!.findViewById<Button>(R.id.cancel_log_off)
            val confirmButton: Button = mView!!.findViewById(R.id.confirm_log_off)
            confirmButton.setOnClickListener {
                dismiss()
                backgroundAlpha(context, 1f)
                // After logging out, the user is an empty Data both in memory and in storage, not
                // a removed entry.
                MyApplication.instance.userInfoBean = Data()
                val json = Gson().toJson(Data())
                // Assigning on the next line goes through PreferenceUtil's setter for key "user",
                // whose default is an empty string.
                var userData by PreferenceUtil(context,"user","")
                userData = json
                // Finishing before starting login takes the settings screen off the back stack.
                context.finish()
                ISkipActivityUtil.startIntent(context,LoginActivity::class.java)
            }
            cancelButton.setOnClickListener {
                dismiss()
                backgroundAlpha(context, 1f)
            }
            contentView = mView

            width = ViewGroup.LayoutParams.MATCH_PARENT// 宽度
            height = ViewGroup.LayoutParams.WRAP_CONTENT // 高度
            isFocusable = true // 允许获取焦点
            isTouchable = true
            // A background drawable, even a transparent one, lets the popup dismiss on an outside
            // touch together with isFocusable.
            val dw = ColorDrawable(0x00000000) //设置背景色
            setBackgroundDrawable(dw)
            backgroundAlpha(context, 0.5f) //使背景变暗
            //添加pop窗口关闭事件
            this.setOnDismissListener { backgroundAlpha(context, 1f) }
        }

        /**
         * 设置添加屏幕的背景透明度
         *
         * @param bgAlpha
         */
        fun backgroundAlpha(context: Activity, bgAlpha: Float) {
            // Changes the alpha of the whole activity window; FLAG_DIM_BEHIND is added on every
            // call and never cleared, so passing 1f restores opacity only through alpha.
            val lp: WindowManager.LayoutParams = context.getWindow().getAttributes()
            lp.alpha = bgAlpha //0.0-1.0
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.getWindow().setAttributes(lp)
        }
        // this class must call initView method
        init {
            mHandler = Handler()
            // initView runs after the PopupWindow constructor, so the content and sizes are set
            // before any caller can show the popup.
            initView(context)
        }
    }
}
