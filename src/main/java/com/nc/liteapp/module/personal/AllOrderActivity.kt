/*
 * Lists the user's exchange orders from the order/list endpoint, with pull-to-refresh and paging
 * when scrolling reaches the end. getAllOrderList fetches the first page and hands it to
 * initOrderListView, which toggles between the list and an empty view and builds a fresh
 * AllOrderAdapter. When scrolling stops on the last adapter item, the listener sets loading and,
 * 500 ms later, updateRecyclerView fetches the page named by page and passes it to the adapter.
 * Both requests use the activity as OkGo tag, and every success or error stops the refresh
 * spinner.
 */
package com.nc.liteapp.module.personal

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.personal.userinfo.data.MyOrderListItemBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.AllOrderAdapter

class AllOrderActivity : BaseActivity() {
    /**
     * Assigned only in initOrderListView for a non-empty first page; the scroll listener and
     * updateRecyclerView that read it run only after that.
     */
    lateinit var adapter: AllOrderAdapter
    private var lastVisibleItem = 0
    /**
     * Page index sent by load-more. Loading the first page sets it to 1, and it advances by one
     * after each non-empty page.
     */
    var page = 0
    /**
     * Main-looper handler that holds each load-more request for 500 ms before it runs.
     */
    internal val mHandler = Handler(Looper.getMainLooper())
    /** A load-more is waiting for its 500 ms or its answer; the list asks for no other meanwhile. */
    var loading = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_order)

        getAllOrderList(this)

        findViewById<TextView>(R.id.top_title_tv).text = "全部兑换订单"
        findViewById<ImageView>(R.id.top_back_iv).setOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // getAllOrderList always requests page 0 and sets page to 1 only on a 200 answer,
                // so page stays 0 until that arrives.
                page = 0
                getAllOrderList(this@AllOrderActivity)
            }

        })

    }

    /**
     * Runs for each first-page result and replaces layout manager, adapter and scroll listener, so
     * a refresh rebuilds the list instead of adding to it; an empty result only swaps in the empty
     * view and keeps any earlier adapter.
     */
    fun initOrderListView(context: Context,orderlist:ArrayList<MyOrderListItemBean>){
        when(orderlist.size){
            0 -> {
                findViewById<LinearLayout>(R.id.all_order_view).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.empty_all_order_view).visibility = View.VISIBLE
            }
            else-> {
                findViewById<LinearLayout>(R.id.all_order_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.empty_all_order_view).visibility = View.INVISIBLE

                var layoutManager = LinearLayoutManager(this)
                layoutManager.isAutoMeasureEnabled = true
                findViewById<RecyclerView>(R.id.all_order_recycler_view).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.all_order_recycler_view).isNestedScrollingEnabled = false
                // The trailing click callback is empty, so tapping an order does nothing here.
                adapter = AllOrderAdapter(context,R.layout.item_delivering_goods,R.layout.item_collecting_goods,R.layout.item_have_completed_order,orderlist,layoutManager,findViewById<LinearLayout>(R.id.all_order_view),findViewById<LinearLayout>(R.id.empty_all_order_view),{view, item, int ->
                })

                findViewById<RecyclerView>(R.id.all_order_recycler_view).adapter = adapter
                // Cleared because this method runs again on every refresh; it leaves one listener
                // bound to the new layoutManager.
                findViewById<RecyclerView>(R.id.all_order_recycler_view).clearOnScrollListeners()


                findViewById<RecyclerView>(R.id.all_order_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            //mHandler 上拉加载的时候延时一下再请求网络刷新一下页面
                            val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                            // Example: with itemCount 11, a load-more starts only when scrolling
                            // stops with position 10, the last item, visible, no load-more is
                            // pending and adapter.isFadeTips is false.
                            if (!loading && !adapter.isFadeTips && lastItemPosition + 1 == adapter.itemCount) {
                                loading = true
                                mHandler.postDelayed({
                                    updateRecyclerView()
                                }, 500)
                            }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Any scroll movement stops the refresh spinner.
                        findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view)!!.isRefreshing = false
                    }
                }
                )
                findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view).isRefreshing = false
            }
        }

    }

    fun getAllOrderList(context: Context){
        // Asks for page 0 with pageSize 10 and status 0 whatever the page field holds; userId
        // comes from the user stored in MyApplication.
        OkGo.get<ResObject<java.util.ArrayList<MyOrderListItemBean>>>(BuildConfig.DOMAIN_API + "order/list")
            .tag(this)
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", 0)
            .params("pageSize", 10)
            .params("status", 0)
            .execute(object : JsonCallback<ResObject<java.util.ArrayList<MyOrderListItemBean>>>(){
                override fun onSuccess(response: com.lzy.okgo.model.Response<ResObject<java.util.ArrayList<MyOrderListItemBean>>>) {
                    // Success is judged by the code in the body; anything but 200 only shows a
                    // toast and leaves the current list unchanged.
                    when(response.body().code){
                        200 -> {
                            var allOrderList = response.body().data
                            // Page 0 is now shown, so the next load-more asks for page 1.
                            page = 1
                            initOrderListView(context,allOrderList)
                        }
                        else-> {
                            ToastUtil.showToast(context,"订单列表获取失败")
                        }
                    }

                    findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view).isRefreshing = false
                }

                override fun onError(response: com.lzy.okgo.model.Response<ResObject<java.util.ArrayList<MyOrderListItemBean>>>?) {
                    super.onError(response)
                    ToastUtil.showToast(context,"网络错误")
                    findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view).isRefreshing = false
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            // A result for request 234 reloads from the first page regardless of resultCode.
            234 -> {
                getAllOrderList(this)
            }
        }
    }

    /**
     * 网络请求数据,加载更多
     */
    internal fun updateRecyclerView() {
        OkGo.get<ResObject<java.util.ArrayList<MyOrderListItemBean>>>(BuildConfig.DOMAIN_API + "order/list")
            .tag(this)
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", page)
            .params("pageSize", 10)
            .params("status", 0)
            .execute(object : JsonCallback<ResObject<java.util.ArrayList<MyOrderListItemBean>>>() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<ResObject<java.util.ArrayList<MyOrderListItemBean>>>) {
                    // Cleared before the code is checked, so a failed or empty answer still lets
                    // the next scroll try again.
                    loading = false
                    when(response.body().code){
                        200 -> {
                            val orderPage = response.body().data
                            when{
                                orderPage.size > 0 ->{
                                    // Example: with page 1, a non-empty answer is passed to
                                    // adapter.updateList and page becomes 2; an empty answer keeps
                                    // page at 1, shows the all-loaded toast, and a later scroll
                                    // asks for page 1 again.
                                    page += 1
                                    if (orderPage.size > 0) {
                                        adapter.updateList(orderPage, true)
                                    } else {
                                        adapter.updateList(null, false)
                                    }
                                }
                                else-> {
                                    ToastUtil.showToast(this@AllOrderActivity,"订单列表已加载完毕")
                                    findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view)!!.isRefreshing = false
                                }
                            }
                        }
                        else-> {
                            ToastUtil.showToast(this@AllOrderActivity,"订单列表获取失败")
                        }
                    }
                    findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view)!!.isRefreshing = false
                }

                override fun onError(response: com.lzy.okgo.model.Response<ResObject<ArrayList<MyOrderListItemBean>>>?) {
                    super.onError(response)
                    // Cleared here too; without it a network error would block every later
                    // load-more.
                    loading = false
                    ToastUtil.showToast(this@AllOrderActivity,"网络错误")
                    findViewById<SwipeRefreshLayout>(R.id.all_order_swipe_view)!!.isRefreshing = false
                }
            })
    }
}
