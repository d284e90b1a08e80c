/*
 * Shows the user's exchange records as a paged list fetched from the "order/list" endpoint, ten at
 * a time with status 0. onCreate loads the first page and makes pull-to-refresh reset page and
 * load again. getExchangeList builds a new adapter and scroll listener from each first-page reply,
 * and updateRecyclerView appends later pages to that adapter. Both request paths share page,
 * loading and adapter. page advances only when a non-empty page arrives, and loading stays set
 * from the moment a load-more is scheduled until its answer or error.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.shoppingmall.data.DeliveryOrderBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.ExchangeAdapter
import kotlinx.android.synthetic.main.activity_exchange_detail.*

class ExchangeDetailActivity : BaseActivity() {
    lateinit var adapter: ExchangeAdapter
    private var lastVisibleItem: Int = 0
    // Index of the next page updateRecyclerView asks for, which is also the count of non-empty
    // pages received since the last reset.
    var page: Int = 0
    lateinit var rootView: View
    // Bound to the main looper, so the delayed load-more runs on the UI thread and can touch the
    // adapter and views.
    val mHandler = Handler(Looper.getMainLooper())
    /** A load-more is waiting for its 500 ms or its answer; the list asks for no other meanwhile. */
    var loading = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_detail)
        getExchangeList(this)
        exchange_swipe_view.setOnRefreshListener {
            // A pull-to-refresh starts over from the first page.
            page = 0
            getExchangeList(this)
        }
        top_title_tv.text = "兑换记录"
        top_back_iv.setOnClickListener { finish() }
    }

    // Always asks for page 0 of the list, whatever page holds. A non-empty reply replaces the
    // adapter with one holding only that page. An empty reply swaps the list for the empty-record
    // view. A code other than 200 only shows a toast. On every success path the refresh spinner
    // stops, and onError stops it too.
    fun getExchangeList(context: Context) {

        OkGo.get<ResObject<ArrayList<DeliveryOrderBean>>>(BuildConfig.DOMAIN_API + "order/list")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("page", 0)
                .params("pageSize", 10)
                .params("status", 0)
                .execute(object : JsonCallback<ResObject<ArrayList<DeliveryOrderBean>>>() {
                    override fun onSuccess(response: Response<ResObject<ArrayList<DeliveryOrderBean>>>) {
                        when (response.body().code) {
                            200 -> {
                                val exchangeGoodsPage = response.body().data
                                when (exchangeGoodsPage.size) {
                                    0 -> {
                                        empty_exchange_record_view.visibility = View.VISIBLE
                                        exchange_record_list.visibility = View.INVISIBLE
                                        exchange_swipe_view.isRefreshing = false
                                    }
                                    else -> {
                                        // After onCreate or a refresh, page is 0 here and becomes
                                        // 1, so the first load-more asks for page 1.
                                        page += 1
                                        empty_exchange_record_view.visibility = View.INVISIBLE
                                        exchange_record_list.visibility = View.VISIBLE
                                        val layoutManager = LinearLayoutManager(context)
                                        layoutManager.isAutoMeasureEnabled = true
                                        exchange_detail_view.layoutManager = layoutManager
                                        exchange_detail_view.isNestedScrollingEnabled = false
                                        // The adapter is given the same layoutManager the scroll
                                        // listener reads, and its item click callback does
                                        // nothing.
                                        adapter = ExchangeAdapter(context, R.layout.item_record_of_exchange, exchangeGoodsPage, layoutManager, { view, item, pos ->
                                        })
                                        exchange_detail_view.adapter = adapter
                                        // Each reload adds a new listener, so the old one is
                                        // removed first. Without this, one settle on the last item
                                        // would post one load-more per earlier reload.
                                        exchange_detail_view.clearOnScrollListeners()
                                        // Loads the next page once the list comes to rest on its last item
                                        exchange_detail_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                                                super.onScrollStateChanged(recyclerView, newState)
                                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                    val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                                                    // Fires only when no load is pending, the adapter's
                                                    // isFadeTips() is false, and the last item is on
                                                    // screen. For example, with 10 items at positions 0
                                                    // to 9, a last visible position of 9 gives 9 + 1 ==
                                                    // 10.
                                                    if (!loading && !adapter.isFadeTips() && lastItemPosition + 1 == adapter.itemCount) {
                                                        loading = true
                                                        // loading is set before the 500 ms wait, so settling
                                                        // again during the wait or the request posts no
                                                        // second load.
                                                        mHandler.postDelayed(Runnable { updateRecyclerView() }, 500)
                                                    }
                                                }
                                            }

                                            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                                                super.onScrolled(recyclerView, dx, dy)
                                                // Any scroll movement stops the pull-to-refresh
                                                // spinner.
                                                exchange_swipe_view.isRefreshing = false
                                            }
                                        })

                                        exchange_swipe_view.isRefreshing = false
                                    }
                                }

                            }
                            else -> {
                                ToastUtil.showToast(context, "待发货列表获取失败")
                            }
                        }
                        // Runs after every branch, including a code other than 200, so the spinner
                        // never stays on after a reply.
                        exchange_swipe_view.isRefreshing = false
                    }

                    // Leaves the current adapter, list and page as they were, so the user can
                    // retry by pulling to refresh.
                    override fun onError(response: Response<ResObject<ArrayList<DeliveryOrderBean>>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context, "网络错误")
                        exchange_swipe_view.isRefreshing = false
                    }

                })
    }


    // Fetches the page numbered by page and appends it to the adapter that getExchangeList
    // created, so it must only run after a non-empty first page has set adapter. Both callbacks
    // clear loading, which frees the scroll listener to schedule the next load.
    internal fun updateRecyclerView() {
        OkGo.get<ResObject<ArrayList<DeliveryOrderBean>>>(BuildConfig.DOMAIN_API + "order/list")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("page", page)
                .params("pageSize", 10)
                .params("status", 0)
                .execute(object : JsonCallback<ResObject<ArrayList<DeliveryOrderBean>>>() {
                    override fun onSuccess(response: Response<ResObject<ArrayList<DeliveryOrderBean>>>) {
                        // Cleared before the code is checked, so a failed or empty reply cannot
                        // block later load-more attempts.
                        loading = false
                        when (response.body().code) {
                            200 -> {
                                val exchangeGoodsPage = response.body().data
                                when (exchangeGoodsPage.size) {
                                    0 -> {
                                        // page is not advanced here, so settling on the last item
                                        // again asks for the same page once more.
                                        ToastUtil.showToast(this@ExchangeDetailActivity, "发货列表已加载完毕")
                                        exchange_swipe_view.isRefreshing = false
                                    }
                                    else -> {
                                        page += 1
                                        if (exchangeGoodsPage.size > 0) {
                                            // The true flag goes with a non-empty list.
                                            adapter.updateList(exchangeGoodsPage, true)
                                        } else {
                                            adapter.updateList(null, false)
                                        }
                                    }
                                }
                            }
                            else -> {
                                ToastUtil.showToast(this@ExchangeDetailActivity, "待收货列表获取失败")
                            }
                        }
                        exchange_swipe_view.isRefreshing = false
                    }

                    override fun onError(response: Response<ResObject<ArrayList<DeliveryOrderBean>>>?) {
                        super.onError(response)
                        // page stays unchanged, so the next settle on the last item retries the
                        // same page.
                        loading = false
                        ToastUtil.showToast(this@ExchangeDetailActivity, "网络错误")
                        exchange_swipe_view.isRefreshing = false
                    }

                })
    }
}
