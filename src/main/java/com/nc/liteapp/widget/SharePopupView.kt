/*
 * Shows a full-width, wrap-height share popup built from the dialog_share_app layout, whose WeChat
 * button opens a OnekeyShare dialog with a fixed title, text and links. Building the popup dims
 * the hosting Activity at once by setting its window alpha to 0.5 through backgroundAlpha. The
 * dismiss listener sets the alpha back to 1.0. showShare is a separate entry point that opens
 * OnekeyShare for any platform name the caller passes.
 */
package com.nc.liteapp.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat

import com.nc.liteapp.R

/**
 * 类描述：分享弹出View
 */
class SharePopupView : PopupWindow {
    private var mView: View? = null

    constructor(context: Activity) : super(context) {
        initView(context)
    }

    private fun initView(context: Activity) {
        mView = context.layoutInflater.inflate(R.layout.dialog_share_app, null)
        // Each click creates a fresh OnekeyShare set to the WeChat platform, so no share settings
        // carry over between clicks.
        mView!!.findViewById<View>(R.id.share_wechat_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val oks = OnekeyShare()
                oks.setPlatform(Wechat.NAME)
                //关闭sso授权
                oks.disableSSOWhenAuthorize()
                // title标题

                oks.setTitle("示例应用")
                // text是分享文本

                oks.setText("我发现了一款好用的按摩椅APP，快来一起看看!https://www.app.example")
                // url是分享链接
                oks.setUrl("http://sharesdk.cn")
                // site是分享此内容的网站名称
                oks.setSite("示例应用")
                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl("https://www.app.example")
                // 启动分享GUI

                oks.show(context)
            }
        })

        this.contentView = mView

        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isTouchable = true

        val dw = ColorDrawable(0x00000)
        this.setBackgroundDrawable(dw)
        // The dimming happens when the popup is constructed, not when it is shown, and the only
        // reset is the dismiss listener below.
        backgroundAlpha(context, 0.5f)
        setOnDismissListener {
            backgroundAlpha(context, 1.0f)
        }

    }

    fun backgroundAlpha(context: Activity, bgAlpha: Float) {
        val lp = context.window.attributes
        lp.alpha = bgAlpha
        // FLAG_DIM_BEHIND is added on every call, including the 1.0 restore; only the alpha value
        // differs between the two calls.
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }

    /**
     * Unlike the WeChat button, this takes the platform from the caller and sets only a title URL
     * and an image URL before showing the share UI on the given Context.
     */
    fun showShare(platform: String, context: Context) {
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        //关闭sso授权
        oks.disableSSOWhenAuthorize()

        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn")
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://images.app.example/1532506051407")

        // 启动分享GUI
        oks.show(context)
    }


}
