package com.nc.liteapp.module.personal.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.BuildConfig
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity

/**
 * Static screen about the app and its version under the shared top bar; the back icon only
 * closes it.
 */
class AboutUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        //顶部组件初始化
        val top_title_tv = findViewById<TextView>(R.id.top_title_tv)
        top_title_tv.text = "关于我们"
        val top_back_iv = findViewById<ImageView>(R.id.top_back_iv)
        top_back_iv.setOnClickListener() {
            finish()
        }
        findViewById<TextView>(R.id.about_version_tv).text = "版本号：" + BuildConfig.VERSION_NAME
    }
}
