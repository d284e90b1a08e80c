/*
 * Loads the user's orders with status 1 from the order/list endpoint, ten at a time, and shows
 * them in a pull-to-refresh list, or an empty view when the first page has no items.
 * getDeliveringList fetches the page held in page and, on each non-empty answer, rebuilds the
 * layout manager, adapter and scroll listener. updateRecyclerView fetches the next page and
 * appends it to that same adapter. Both share page, which goes up after each non-empty answer, and
 * loading, which the scroll listener sets and the load-more callbacks clear. The adapter must come
 * from getDeliveringList before the listener can reach updateRecyclerView.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.nc.liteapp.module.personal.userinfo.data.MyOrderListItemBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.OrderItemAdapter

import java.util.ArrayList

class DeliveringFragment : BaseFragment() {
    /**
     * Replaced by every non-empty first-page answer; the scroll listener and updateRecyclerView
     * use whichever instance is current.
     */
    lateinit var adapter: OrderItemAdapter
    lateinit var rootView: View
    /**
     * Bound to the main looper, so the delayed updateRecyclerView runs on the UI thread;
     * onDestroyView drops whatever is still queued.
     */
    internal val mHandler = Handler(Looper.getMainLooper())
    /**
     * Page index sent with the next request: it starts at 0, returns to 0 on pull-to-refresh and
     * goes up by one after each non-empty page. Example: after pages 0 and 1 both returned items,
     * the next load-more asks for page 2.
     */
    var page = 0
    /**
     * Grows by the size of each non-empty first-page answer and is not reset on refresh.
     */
    internal var lastVisibleItem = 0
    /** A load-more is waiting for its 500 ms or its answer; the list asks for no other meanwhile. */
    var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_delivering_goods, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh starts again from page 0, so its answer replaces the list instead of extending
        // it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).setOnRefreshListener {
            page = 0
            getDeliveringList(requireContext(), rootView)
        }
        getDeliveringList(requireContext(), rootView)
    }

    /**
     * Requests the page held in page; on success it either shows the empty view or builds a fresh
     * adapter holding only this answer, and it stops the refresh spinner on every outcome.
     */
    fun getDeliveringList(context: Context, rootView: View) {

        OkGo.get<ResObject<ArrayList<MyOrderListItemBean>>>(BuildConfig.DOMAIN_API + "order/list")     // 请求方式和请求url
            .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", page)
            .params("pageSize", 10)
            .params("status", 1)
            .execute(object : JsonCallback<ResObject<ArrayList<MyOrderListItemBean>>>() {

                override fun onSuccess(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>) {
                    // Only code 200 counts as success; any other code shows a toast and leaves the
                    // current list as it is.
                    when (response.body().code) {
                        200 -> {
                            //列表存放数据
                            val deliveringGoodsPage: ArrayList<MyOrderListItemBean> = response.body().data
                            when {
                                // An empty answer leaves page unchanged, so the next refresh asks
                                // for the same index.
                                deliveringGoodsPage.size == 0 -> {
                                    requireView().findViewById<LinearLayout>(R.id.empty_delivering_view).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.delivery_view).visibility = View.INVISIBLE
                                    requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                                }
                                else -> {
                                    // Raised before the list is built, so the first load-more asks
                                    // for the page after this one.
                                    ++page
                                    requireView().findViewById<LinearLayout>(R.id.empty_delivering_view).visibility = View.INVISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.delivery_view).visibility = View.VISIBLE

                                    val linearLayoutManager = LinearLayoutManager(context)
                                    linearLayoutManager.isAutoMeasureEnabled = true

                                    val recyclerView = rootView.findViewById<RecyclerView>(R.id.delivery_goods_view)
                                    recyclerView.layoutManager = linearLayoutManager
                                    //将recyclerview设置所不滚动
                                    recyclerView.isNestedScrollingEnabled = false
                                    lastVisibleItem += deliveringGoodsPage.size
                                    //给RecyclerView设置适配器
                                    adapter = OrderItemAdapter(
                                        context,
                                        R.layout.item_delivering_goods,
                                        deliveringGoodsPage,
                                        linearLayoutManager
                                    ) { view, item, pos ->
                                    }
                                    recyclerView.adapter = adapter
                                    // Drops the listener from an earlier refresh, so a single
                                    // scroll stop cannot start two load-mores or reach an old
                                    // adapter.
                                    recyclerView.clearOnScrollListeners()

                                    // 监听列表滑动事件,当滑到最底部自动加载
                                    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                                            super.onScrollStateChanged(recyclerView, newState)
                                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                val lastItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                                                // Fires only when scrolling comes to rest with the
                                                // last adapter position on screen, no load-more
                                                // pending and isFadeTips false. Example: itemCount
                                                // 10 and last visible position 9 gives 9 + 1 == 10.
                                                if (!loading && adapter.isFadeTips == false && lastItemPosition + 1 == adapter.itemCount) {
                                                    loading = true
                                                    // loading is set before the 500 ms wait, so further
                                                    // scroll stops in that window post nothing.
                                                    mHandler.postDelayed({ updateRecyclerView() }, 500)
                                                }
                                            }
                                        }

                                        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                                            super.onScrolled(recyclerView, dx, dy)
                                            // Any scroll movement stops the refresh spinner.
                                            requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                                        }
                                    })
                                    //加载完成取消下拉刷新样式
                                    requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                                }
                            }
                        }
                        else -> {
                            ToastUtil.showToast(context, "待发货列表获取失败")
                            requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                        }
                    }
                }

                override fun onError(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>?) {
                    super.onError(response)
                    ToastUtil.showToast(context, "网络错误")
                    requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                }
            })
    }

    /**
     * 滑到底部时加载下一页调用的方法
     */
    private fun updateRecyclerView() {
        // Sends the same query as getDeliveringList with the current page, but adds the answer to
        // the existing adapter instead of replacing it.
        OkGo.get<ResObject<ArrayList<MyOrderListItemBean>>>(BuildConfig.DOMAIN_API + "order/list")     // 请求方式和请求url
            .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", page)
            .params("pageSize", 10)
            .params("status", 1)
            .execute(object : JsonCallback<ResObject<ArrayList<MyOrderListItemBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>) {
                    // Cleared first, so whatever this answer holds, the next scroll stop at the
                    // bottom can ask again.
                    loading = false
                    when (response.body().code) {
                        200 -> {
                            val deliveringGoodsPage: ArrayList<MyOrderListItemBean> = response.body().data
                            when {
                                // An empty page means no further orders; page stays the same, so a
                                // later scroll to the bottom asks for the same index again.
                                deliveringGoodsPage.size == 0 -> {
                                    ToastUtil.showToast(this@DeliveringFragment.requireContext(), "发货列表已加载完毕")
                                    requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                                }
                                else -> {
                                    ++page
                                    if (deliveringGoodsPage.size > 0) {
                                        // Appends the new items to those the adapter already
                                        // holds.
                                        adapter.updateList(deliveringGoodsPage, true)
                                    } else {
                                        adapter.updateList(null, false)
                                    }
                                }
                            }
                        }
                        else -> {
                            ToastUtil.showToast(this@DeliveringFragment.requireContext(), "待发货列表获取失败")
                        }
                    }
                    // Runs after every branch above, a non-200 code included.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                }

                override fun onError(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>?) {
                    super.onError(response)
                    loading = false
                    ToastUtil.showToast(this@DeliveringFragment.requireContext(), "网络错误")
                    requireView().findViewById<SwipeRefreshLayout>(R.id.delivery_goods_swipe_view).isRefreshing = false
                }

            })
    }

    // A waiting load-more and the answers on their way have no view to fill once it is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every queued callback of this handler, including a pending
        // updateRecyclerView.
        mHandler.removeCallbacksAndMessages(null)
        // Cancels every request tagged with this fragment; both request builders set that tag.
        OkGo.getInstance().cancelTag(this)
        // Without this, a view created later for this fragment would begin with load-more blocked
        // by a request that was cancelled.
        loading = false
    }
}
