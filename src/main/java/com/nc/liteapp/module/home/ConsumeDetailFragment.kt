/*
 * Shows the user's consumption records. When the view is created, and on each swipe-to-refresh, it
 * fetches up to 10 records with inOrOut 0 and then switches between the list and an empty
 * placeholder. The request callback drives the rest: a 200 code builds a new layout manager and
 * ConsumeDetailAdapter, while any other code or a network error shows a toast. In every case the
 * refresh spinner is stopped, and rootView, kept from onCreateView, is where the list is looked
 * up.
 */
package com.nc.liteapp.module.home

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseFragment
import com.nc.liteapp.module.personal.consume.data.MyConsumeBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.ConsumeDetailAdapter

class ConsumeDetailFragment: BaseFragment() {

    /**
     * Set in onCreateView and read by the callback, so reading it before onCreateView throws.
     */
    lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_consume, null)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads once right away, and the same call backs every later pull-to-refresh.
        getConsumeDetails()

        this.view.findViewById<SwipeRefreshLayout>(R.id.consume_swipe_view).setOnRefreshListener {
            getConsumeDetails()
        }

    }

    private fun initRecycleView(context: Context, rootView: View, list: ArrayList<MyConsumeBean>) {
        // With size 0 the RecyclerView is hidden and the placeholder shown, and no adapter is set,
        // so any earlier adapter stays attached but invisible.
        when(list.size == 0){
            true->{
                view.findViewById<RecyclerView>(R.id.consume_view).visibility = View.INVISIBLE
                view.findViewById<LinearLayout>(R.id.empty_consume_view).visibility = View.VISIBLE
            }
            false->{
                view.findViewById<RecyclerView>(R.id.consume_view).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.empty_consume_view).visibility = View.INVISIBLE

                // Each successful load builds a new layout manager and adapter, replacing the
                // previous ones instead of updating them.
                val linearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.isAutoMeasureEnabled = true
                val consume_view = rootView.findViewById<RecyclerView>(com.nc.sharedmassagechair.R.id.consume_view)
                consume_view.layoutManager = linearLayoutManager
                consume_view.isNestedScrollingEnabled = false
                val adapter = ConsumeDetailAdapter(context,
                    R.layout.item_consume_detail_layout,
                    list,linearLayoutManager){
                        // The row callback is empty, so this fragment adds no binding of its own.
                        view,item,pos ->


                }
                consume_view.adapter = adapter
            }
        }

    }

    fun getConsumeDetails() {
        // Tagged with this fragment so OkGo can cancel the request by tag. page is always 0 and
        // pageSize 10, so only that first batch is ever requested.
        OkGo.get<ResObject<ArrayList<MyConsumeBean>>>(BuildConfig.DOMAIN_API + "record_detail")
            .tag(this)
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", 0)
            .params("pageSize",10)
            .params("inOrOut", 0) // 0 消费 1 充值
            .execute(object : JsonCallback<ResObject<ArrayList<MyConsumeBean>>>() {

                override fun onSuccess(response: Response<ResObject<ArrayList<MyConsumeBean>>>) {
                    when (response.body().code) {
                        200 -> {
                            initRecycleView(context, rootView, response.body().data)
                        }
                        else -> {
                            ToastUtil.showToast(context, "消费明细获取失败")
                        }
                    }
                    // Runs after both branches, so the spinner stops whether the list loaded or
                    // the toast showed.
                    view.findViewById<SwipeRefreshLayout>(R.id.consume_swipe_view).isRefreshing = false
                }

                override fun onError(response: Response<ResObject<ArrayList<MyConsumeBean>>>?) {
                    super.onError(response)
                    ToastUtil.showToast(context, "网络错误")
                    view.findViewById<SwipeRefreshLayout>(R.id.consume_swipe_view).isRefreshing = false
                }
            })
    }
}
