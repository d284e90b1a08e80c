/*
 * Shows the user's top-up records using the same flow as the consumption list, but with its own
 * layout and view ids and inOrOut 1. It fetches once when the view is created and again on each
 * swipe-to-refresh. On code 200 the result goes to initRecycleView, which shows either the list or
 * an empty placeholder. On any other code the server's message is toasted, a network error shows a
 * fixed toast, and every outcome clears the refresh spinner.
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

class RechargeDetailFragment: BaseFragment() {

    /**
     * Assigned in onCreateView and used later by the async callback; it is lateinit, so any access
     * before that throws.
     */
    lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_recharging_details, null)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads immediately, then pull-to-refresh reruns the same request.
        getRechargingDetails()
        this.view.findViewById<SwipeRefreshLayout>(R.id.recharging_swipe_view).setOnRefreshListener {
            getRechargingDetails()
        }
    }

    private fun initRecycleView(context: Context, rootView: View, list: ArrayList<MyConsumeBean>) {
        // An empty result, for example a data list of size 0, shows the placeholder and leaves the
        // adapter untouched; a non-empty one shows the list and rebuilds it.
        when(list.size == 0){
            true->{
                view.findViewById<RecyclerView>(R.id.recharging_view).visibility = View.INVISIBLE
                view.findViewById<LinearLayout>(R.id.empty_recharging_view).visibility = View.VISIBLE
            }
            false->{
                view.findViewById<RecyclerView>(R.id.recharging_view).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.empty_recharging_view).visibility = View.INVISIBLE
                // Auto-measure and disabled nested scrolling let the list size itself to its
                // content inside a scrolling parent.
                val linearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.isAutoMeasureEnabled = true
                val recharging_view = rootView.findViewById<RecyclerView>(com.nc.sharedmassagechair.R.id.recharging_view)
                recharging_view.layoutManager = linearLayoutManager
                recharging_view.isNestedScrollingEnabled = false
                // Reuses the consumption row layout and adapter, so top-up rows are drawn the same
                // way as consumption rows.
                val adapter = ConsumeDetailAdapter(context,
                    R.layout.item_consume_detail_layout,
                    list,linearLayoutManager){
                        view,item,pos ->


                }
                recharging_view.adapter = adapter
            }
        }

    }

    fun getRechargingDetails() {
        // Same endpoint and paging as the consumption query; only inOrOut 1 selects top-ups. page
        // 0 with pageSize 10 means at most the first 10 are ever shown.
        OkGo.get<ResObject<ArrayList<MyConsumeBean>>>(BuildConfig.DOMAIN_API + "record_detail")
            .tag(this)
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", 0)
            .params("pageSize",10)
            .params("inOrOut", 1) // 0 消费 1 充值
            .execute(object : JsonCallback<ResObject<ArrayList<MyConsumeBean>>>() {

                override fun onSuccess(response: Response<ResObject<ArrayList<MyConsumeBean>>>) {
                    when (response.body().code) {
                        200 -> {
                            initRecycleView(context, rootView, response.body().data)
                        }
                        else -> {
                            // Unlike the consumption screen, which shows a fixed text, this shows
                            // whatever message the server returned.
                            ToastUtil.showToast(context, response.body().message)
                        }
                    }
                    // Cleared after either branch so the spinner never stays on after a reply.
                    view.findViewById<SwipeRefreshLayout>(R.id.recharging_swipe_view).isRefreshing = false

                }

                override fun onError(response: Response<ResObject<ArrayList<MyConsumeBean>>>?) {
                    super.onError(response)
                    ToastUtil.showToast(context, "网络错误")
                    // The error path clears the spinner too, so a failed request doesn't leave it
                    // spinning.
                    view.findViewById<SwipeRefreshLayout>(R.id.recharging_swipe_view).isRefreshing = false
                }
            })
    }
}
