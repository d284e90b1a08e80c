/*
 * Shows a details screen with a back button, a title and a tab bar linked to a view pager that
 * holds two fragments, one listing consume details and one listing recharge details. onCreate
 * inflates the layout first, because the synthetic view properties used afterwards resolve against
 * that layout.
 */
package com.nc.liteapp.module.personal.consume

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat

import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.ConsumeDetailFragment
import com.nc.liteapp.module.home.RechargeDetailFragment
import com.nc.liteapp.widget.TabFragmentPagerAdapter

import kotlinx.android.synthetic.main.activity_consume_detail.*

class ConsumeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consume_detail)

        initViewPager()

        top_title_tv.text = "明细"

        top_back_iv.setOnClickListener { finish() }
    }

    /**
     * 初始化ViewPager+TabLayout
     */
    private fun initViewPager() {
        val fragments = arrayListOf(ConsumeDetailFragment(), RechargeDetailFragment())

        val tableTitle = arrayOf("消费明细", "充值明细")

        // Titles are given in the same order as the fragments above, so adding or reordering a
        // page means changing both arrays together.
        val tabFragmentPagerAdapter = TabFragmentPagerAdapter(supportFragmentManager, fragments, tableTitle)
        consumeVp.adapter = tabFragmentPagerAdapter
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after the adapter is set.
        consume_tb.setupWithViewPager(consumeVp)

        consume_tb.tabMode = TabLayout.MODE_FIXED
        // The first color is for unselected tabs and the second for the selected tab.
        consume_tb.setTabTextColors(ContextCompat.getColor(this, R.color.normal_text_three), ContextCompat.getColor(this, R.color.black))
        consume_tb.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.yellow))
    }


}
