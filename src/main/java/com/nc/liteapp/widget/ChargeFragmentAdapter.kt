/*
 * Gives a ViewPager one page per fragment in list, and the page count is the list size. The list
 * must be set, through the two-argument constructor or the field, before the pager asks for pages.
 */
package com.nc.liteapp.widget

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * usefulness：收费   viewPager 切换页面
 */
class ChargeFragmentAdapter : FragmentPagerAdapter {

    lateinit var list :List<Fragment>

    /**
     * The list stays unset here, and getItem or getCount throws until it is assigned.
     */
    constructor(fm: FragmentManager) : super(fm)

    constructor(fm: FragmentManager,list: List<Fragment>) : super(fm) {
        this.list = list
    }


    override fun getItem(position: Int): Fragment {

        return list.get(position)
    }

    override fun getCount(): Int {
        return list.size
    }
}
