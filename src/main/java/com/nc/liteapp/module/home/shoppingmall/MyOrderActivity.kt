/*
 * Shows the order screen as two tabs, each a fragment inside a ViewPager, with a TabLayout bound
 * to the pager for titles and switching. The starting tab comes from the "currentItem" extra. The
 * pager gets its adapter before its current item is set, and the TabLayout is bound after that, so
 * the tabs take their titles from the adapter.
 */
package com.nc.liteapp.module.home.shoppingmall

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.widget.TabFragmentPagerAdapter

class MyOrderActivity:BaseActivity() {
    var currentItem=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        // The activity must be started with extras, because they are read without a null check. If
        // the key is missing, getInt gives 0, which opens the first tab.
        currentItem=intent.extras.getInt("currentItem")
        initViewPager()
    }

    private fun initViewPager() {
        // Sets the shared top bar's title to the screen's name.
        findViewById<TextView>(R.id.top_title_tv).text="我的订单"
        findViewById<ImageView>(R.id.top_back_iv).setOnClickListener {
            this@MyOrderActivity.finish()
        }
        // Fragment order must match the title array below. Index 0 goes with the first title and
        // index 1 with the second.
        val mFragmentList: MutableList<Fragment> = ArrayList()
        mFragmentList.add(DeliveringFragment())
        mFragmentList.add(CollectingGoodsFragment())

        //添加列表标题
        val mTitleList =  arrayOf("待发货", "待收货")
        val mAdapter =
            TabFragmentPagerAdapter(supportFragmentManager, mFragmentList, mTitleList)
        findViewById<ViewPager>(R.id.my_order_Vp).adapter=mAdapter
        // Set after the adapter so that 0 or 1 selects one of its two pages.
        findViewById<ViewPager>(R.id.my_order_Vp).currentItem=currentItem
        //把TabLayout和ViewPager关联起来
        findViewById<TabLayout>(R.id.tab_item).setupWithViewPager(findViewById<ViewPager>(R.id.my_order_Vp))

        //修改tab的模式，如果你的tab叫tab1,tab2或tab3的话，应该是MODE_FIXED这个模式
        findViewById<TabLayout>(R.id.tab_item).tabMode = TabLayout.MODE_FIXED
        //分别是 :正常显示的文字颜色，被选中的文字颜色
        findViewById<TabLayout>(R.id.tab_item).setTabTextColors(ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white))

        //设置指示符的颜色
        findViewById<TabLayout>(R.id.tab_item).setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white))
        //为TabLayout添加tab选中或不选中时的监听
        findViewById<TabLayout>(R.id.tab_item).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Page switching comes from setupWithViewPager, not from this listener.
            override fun onTabSelected(tab: TabLayout.Tab) {
                //选中时
                val pos = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                //不选中时

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

}
