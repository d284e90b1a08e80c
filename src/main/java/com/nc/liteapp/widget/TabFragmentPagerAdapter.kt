/*
 * Feeds a ViewPager with fragments and tab titles from two lists given at construction, matched by
 * index.
 */
package com.nc.liteapp.widget

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * getCount follows mlist, so tableTitle needs at least as many entries or getPageTitle throws for
 * the extra positions.
 */
class TabFragmentPagerAdapter(fm: FragmentManager, private val mlist: List<Fragment>, private val tableTitle: Array<String>) : FragmentPagerAdapter(fm) {
    private var mfragmentManager: FragmentManager? = null
    override fun getItem(position: Int): Fragment {
        return mlist[position]
    }

    override fun getCount(): Int {
        return mlist.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tableTitle[position]
    }

}
