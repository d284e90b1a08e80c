/*
 * Base screen that sets a shared pull-to-refresh layout and turns its refresh and load-more
 * gestures into page changes, then calls request(), which subclasses override to fetch that page.
 */
package com.nc.liteapp.base

import android.os.Bundle
import com.nc.liteapp.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

 open class BaseRefreshActivity :BaseActivity(){

     /**
      * 1-based page number: refresh resets it to 1 and each load-more adds one before request()
      * runs.
      */
     var page=1
     var pageSize=10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_refresh_layout)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                request()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page=1
                request()
            }
        })
    }

    /**
     * Empty by default, so without an override the gestures only change page.
     */
    open fun request(){

    }

}
