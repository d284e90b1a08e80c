/*
 * Shows the wallet screen: a titled page whose back arrow closes it, a button that opens the
 * recharge screen, and the balance taken from the application's shared user info.
 */
package com.nc.liteapp.module.personal

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.utils.ISkipActivityUtil

class MyWalletActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)

        val mTvTitle = findViewById<TextView>(R.id.top_title_tv)
        mTvTitle.text = "我的钱包"

        val mIvBack = findViewById<ImageView>(R.id.top_back_iv)
        mIvBack.setOnClickListener { finish() }

        val mBtnGotoRecharging = findViewById<Button>(R.id.wallet_recharging_btn)
        mBtnGotoRecharging.setOnClickListener {
            ISkipActivityUtil.startIntent(this, RechargingActivity::class.java)
        }

    }

    /**
     * The balance is filled in here rather than in onCreate so it is read again each time the
     * screen comes back into view, for example after returning from recharging.
     */
    override fun onResume() {
        super.onResume()
        val mTvMoney = findViewById<TextView>(R.id.wallet_money_tv)
        mTvMoney.text = MyApplication.instance.userInfoBean.money.toString()
    }

}
