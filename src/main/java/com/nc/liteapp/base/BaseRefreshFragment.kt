/*
 * Connects the shared refresh layout's pull-to-refresh and load-more gestures to a paging counter,
 * then calls request(). The counter is set before request() runs, so a subclass override reads the
 * page it should load. Here request() does nothing.
 */
package com.nc.liteapp.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nc.liteapp.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * A list page: the RecyclerView recyclerview inside the SmartRefreshLayout refreshLayout.
 */
open class BaseRefreshFragment : BaseFragment() {

    /**
     * The page number starts at 1 and is changed only by the listener below.
     */
    var page = 1
    var pageSize = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_refresh_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The first load-more after a refresh turns page 1 into 2.
                page++
                request()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh starts again from the first page, however far load-more went.
                page = 1
                request()
            }
        })
    }

    open fun request() {

    }
}
