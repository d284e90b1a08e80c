/*
 * Shows a paged list of orders fetched from order/list with status 2, ten per request, with an
 * empty view when the first page has no items. The first load and every swipe refresh go through
 * getCollectingList, which resets the list by building a new adapter and scroll listener. When
 * scrolling stops on the last item, the listener sets loading and, 500 ms later, calls
 * updateRecyclerView to request the next page and pass it to the adapter. Both requests share the
 * page counter, which advances only on a non-empty answer. Both also carry this fragment as their
 * tag, so onDestroyView can cancel them along with any load still waiting.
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
import com.nc.liteapp.widget.CollectingGoodsAdapter
import java.util.ArrayList

class CollectingGoodsFragment : BaseFragment() {
    private var lastVisibleItem = 0
    /**
     * Index of the next page to request. It starts at 0, swipe refresh sets it back to 0, and each
     * non-empty answer adds 1. For example, after a first page of 10 items it is 1, so the next
     * load-more asks for page 1.
     */
    var page = 0
    /**
     * Set only by a successful, non-empty getCollectingList, which also installs the scroll
     * listener; updateRecyclerView is reached only through that listener, so it always finds
     * adapter assigned.
     */
    lateinit var adapter: CollectingGoodsAdapter
    lateinit var rootView:View
    /**
     * Bound to the main looper, so the delayed load-more runs on the UI thread and onDestroyView
     * can clear it from this one handler.
     */
    val mHandler = Handler(Looper.getMainLooper())
    /** A load-more is waiting for its 500 ms or its answer; the list asks for no other meanwhile. */
    var loading = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is kept because getCollectingList finds the RecyclerView through it rather than
        // through view.
        rootView  = inflater.inflate(R.layout.fragment_collecting_goods,null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh resets page to 0, so the first page is fetched again and the list is rebuilt
        // instead of extended.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 0;
                getCollectingList(requireContext(), rootView)
            }
        })
        getCollectingList(requireContext(), rootView)
    }

    fun getCollectingList(context: Context, rootView: View){
        // The query sends the user id from the application's user info, the current page, a page
        // size of 10 and status 2; tag(this) groups the request for cancelTag in onDestroyView.
        OkGo.get<ResObject<ArrayList<MyOrderListItemBean>>>(BuildConfig.DOMAIN_API + "order/list")
            .tag(this)
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", page)
            .params("pageSize", 10)
            .params("status", 2)
            .execute(object : JsonCallback<ResObject<ArrayList<MyOrderListItemBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>) {
                    // Only code 200 counts as success; any other code shows a toast and stops the
                    // refresh spinner.
                    when(response.body().code){
                        200
                        ->{
                            val collectingGoodsPage = response.body().data
                            // An empty first page shows the empty view and hides the list, leaving
                            // page at its old value.
                            when(collectingGoodsPage.size){
                                0
                                ->{
                                    view!!.findViewById<LinearLayout>(R.id.empty_collecting_view).visibility = View.VISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.collecting_view).visibility = View.INVISIBLE
                                    view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                                }
                                else
                                ->{
                                    // page moves past the page just shown, so the next load-more
                                    // asks for the following one.
                                    page ++
                                    view!!.findViewById<LinearLayout>(R.id.empty_collecting_view).visibility = View.INVISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.collecting_view).visibility = View.VISIBLE
                                    var layoutManager= LinearLayoutManager(context)
                                    layoutManager.setAutoMeasureEnabled(true);//让RecyclerView适应布局内容
                                    var collectingGoodsView = rootView.findViewById<RecyclerView>(R.id.collecting_goods_view)
                                    collectingGoodsView.layoutManager = layoutManager
                                    collectingGoodsView.setNestedScrollingEnabled(false);//关闭嵌套滑动
                                    // Each successful load builds a new adapter from this page
                                    // alone, which drops the items from before a refresh; the item
                                    // callback does nothing.
                                    adapter = CollectingGoodsAdapter(
                                        context,R.layout.item_collecting_goods,
                                        collectingGoodsPage,
                                        layoutManager) { item, pos->
                                    }
                                    collectingGoodsView.adapter = adapter
                                    // Listeners from earlier loads are removed first, or each
                                    // refresh would add one more listener that starts its own
                                    // load-more.
                                    collectingGoodsView.clearOnScrollListeners()
                                    collectingGoodsView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
                                        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                                            super.onScrollStateChanged(recyclerView, newState);
                                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                val lastItemPosition = layoutManager.findLastVisibleItemPosition() //获取LayoutManager中最后一个可见的Item的position
                                                // Load-more starts only when no other is pending,
                                                // adapter.isFadeTips is false, and the last visible
                                                // position is the adapter's last index. For example,
                                                // with getItemCount of 10, stopping with position 9
                                                // visible qualifies.
                                                if (!loading && !adapter.isFadeTips && lastItemPosition + 1 == adapter.getItemCount()) {
                                                    loading = true
                                                    // The 500 ms wait runs before the request; loading
                                                    // already blocks any other scroll from queueing a
                                                    // second load.
                                                    mHandler.postDelayed({
                                                        //延迟加载
                                                        updateRecyclerView()
                                                    }, 500)
                                                }
                                            }
                                        }
                                        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                                            super.onScrolled(recyclerView, dx, dy);
                                            // Any scroll turns off the refresh spinner.
                                            view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                                        }
                                    })
                                    view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                                }
                            }
                        }
                        else
                        ->{
                            ToastUtil.showToast(context,"待发货列表获取失败")
                            view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                        }
                    }
                }
                // A failed request shows a network error toast and stops the spinner; page and the
                // current list stay unchanged.
                override fun onError(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>?) {
                    super.onError(response)
                    ToastUtil.showToast(context,"网络错误")
                    view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                }
            })
    }

    /**
     * Asks for the page at the current page index and, on success, passes its items to
     * adapter.updateList.
     */
    fun updateRecyclerView(){
        OkGo.get<ResObject<ArrayList<MyOrderListItemBean>>>(BuildConfig.DOMAIN_API + "order/list")
            .tag(this)
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", page)
            .params("pageSize", 10)
            .params("status", 2)
            .execute(object : JsonCallback<ResObject<ArrayList<MyOrderListItemBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>) {
                    // loading is cleared before the response code is checked, so a later scroll to
                    // the bottom can start another load-more whatever this answer was.
                    loading = false
                    when(response.body().code){
                        200
                        ->{
                            val collectingGoodsPage = response.body().data
                            // An empty page means no further items: a toast is shown and page is
                            // not advanced, so the next load-more asks for the same page again.
                            when(collectingGoodsPage.size){
                                0
                                ->{
                                    ToastUtil.showToast(requireContext(),"发货列表已加载完毕")
                                    view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                                }
                                else
                                ->{
                                    // With page at 1, a successful load-more of page 1 moves it to
                                    // 2.
                                    page ++
                                    if (collectingGoodsPage.size > 0) {
                                        adapter.updateList(collectingGoodsPage, true)
                                    } else {
                                        adapter.updateList(null, false)
                                    }
                                }
                            }
                        }
                        else
                        ->{
                            ToastUtil.showToast(requireContext(),"待收货列表获取失败")
                        }
                    }
                    // The spinner is stopped after every outcome of onSuccess, including a non-200
                    // code.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                }
                override fun onError(response: Response<ResObject<ArrayList<MyOrderListItemBean>>>?) {
                    super.onError(response)
                    // Clearing loading on failure lets the user retry by scrolling to the bottom
                    // again.
                    loading = false
                    ToastUtil.showToast(requireContext(),"网络错误")
                    view!!.findViewById<SwipeRefreshLayout>(R.id.collecting_goods_swipe_view).setRefreshing(false)
                }
            })
    }

    // A waiting load-more and the answers on their way have no view to fill once it is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null removes every callback posted to mHandler, including a queued
        // updateRecyclerView.
        mHandler.removeCallbacksAndMessages(null)
        OkGo.getInstance().cancelTag(this)
        // Reset so that a recreated view can start load-more again even if a request was cancelled
        // before it answered.
        loading = false
    }
}
