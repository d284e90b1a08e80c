/*
 * Shows one drawable, given by resource id to the constructor, as a full page image; each subclass
 * fixes its page by passing its own drawable.
 */
package com.nc.liteapp.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.nc.liteapp.R

/**
 * A picture page of a tab's ViewPager.
 */
open class PageFragment(private val picture: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_page_image, container, false)
        // The image is set on the inflated view before it is returned.
        view.findViewById<ImageView>(R.id.page_image_iv).setImageResource(picture)
        return view
    }
}
