/*
 * Opens a system-notification screen: it uses the shared refresh layout, sets the title, makes the
 * back icon finish the activity, and then places a SysMessageFragment into coupons_cl through
 * ISkipFragmentUtil.
 */
package com.nc.liteapp.module.personal.coupons

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.utils.ISkipFragmentUtil

class SysMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refresh_public)
        findViewById<TextView>(R.id.top_title_tv).text="系统通知"
        findViewById<ImageView>(R.id.top_back_iv).setOnClickListener(){
            finish()
        }
        ISkipFragmentUtil.goToReplaceFragment(supportFragmentManager,SysMessageFragment(),R.id.coupons_cl,false)
    }
}
