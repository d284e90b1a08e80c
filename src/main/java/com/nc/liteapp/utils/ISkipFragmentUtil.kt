package com.nc.liteapp.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object ISkipFragmentUtil {
    /**
     * Replaces what containerId shows with fragment; with addToBackStack, back brings the old one back.
     */
    fun goToReplaceFragment(fm: FragmentManager, fragment: Fragment, containerId: Int, addToBackStack: Boolean) {
        val transaction = fm.beginTransaction().replace(containerId, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
