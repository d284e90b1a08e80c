package com.nc.liteapp.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * The picture grid of PicSelectView; the caller gives it a GridLayoutManager and turns nested
 * scrolling off.
 */
class NoScrollGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle)
