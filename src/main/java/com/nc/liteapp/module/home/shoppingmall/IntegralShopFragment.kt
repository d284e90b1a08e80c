/*
 * Shows goods of type 1 from the good/list endpoint in a two-column grid, loaded page by page
 * through pull-to-refresh and load-more. onViewCreated builds the grid and the refresh listeners,
 * then asks for page 0. The refresh and load-more handlers change the shared page counter before
 * calling getGoodsDetails, and its callback reads that same counter to choose between replacing
 * and appending to the list the adapter shows. Requests carry the fragment as their tag, so
 * onDestroyView can cancel them.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.os.Bundle
import com.nc.liteapp.base.BaseFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseAdapter
import com.nc.liteapp.module.home.shoppingmall.data.GoodsDetailsBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class IntegralShopFragment : BaseFragment() {
    /**
     * Zero-based page index sent as the "page" parameter. Load-more raises it, while refresh and
     * view creation set it back to 0. A failed load-more lowers it again, so it stays on the last
     * page that arrived.
     */
    var page=0
    /**
     * Holds only the page from the latest response. The grid shows list, which gathers all pages.
     */
    var goodsList=ArrayList<GoodsDetailsBean>()
    private lateinit var adapter: BaseAdapter<GoodsDetailsBean>
    /**
     * Passed to the adapter when it is built and never reassigned. It is only changed in place
     * with clear and addAll before notifyDataSetChanged.
     */
    private val list = mutableListOf<GoodsDetailsBean>()
    /**
     * Number of items asked for in each request. It is sent with every page.
     */
    var pageSize: Int =10
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.item_integral_view, container, false)
        Log.e("Integeral", "show")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the first fetch, because onSuccess calls notifyDataSetChanged on the
        // lateinit adapter that this call creates.
        initRecycleView()
        // A view made again (the shop tab left and shown again) starts from the first page.
        page = 0
        getGoodsDetails()
    }

    /**
     * The callback reads page when the answer arrives, not when the request is sent. Example with
     * pageSize 10: refresh sets page to 0 and a success clears the list and adds 10 items;
     * load-more then sets page to 1 and a success appends 10 more, giving 20.
     */
    fun getGoodsDetails() {
        OkGo.get<ResObject<ArrayList<GoodsDetailsBean>>>(BuildConfig.DOMAIN_API + "good/list").tag(this)
                .params("page", page)
            .params("type", 1)
                .params("pageSize", pageSize)
            .execute(object :
                JsonCallback<ResObject<ArrayList<GoodsDetailsBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<GoodsDetailsBean>>>) {
                    goodsList=response.body().data
                    // page 0 means a refresh: replace the list; otherwise append the next page
                    if (page==0){
                        // Stops the pull-to-refresh indicator for this answer.
                        requireView().findViewById<SmartRefreshLayout>(R.id.integral_srl).finishRefresh()
                        list.clear()
                    }
                    else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.integral_srl).finishLoadMore()
                    }

                    list.addAll(goodsList)
                   adapter.notifyDataSetChanged()
                }

                override fun onError(response: Response<ResObject<ArrayList<GoodsDetailsBean>>>?) {
                    super.onError(response)
                    // A failed refresh only stops the indicator, so the items already shown stay
                    // in place.
                    if (page==0){
                        requireView().findViewById<SmartRefreshLayout>(R.id.integral_srl).finishRefresh()
                    }
                    else {
                        // The failed page is asked for again by the next load-more.
                        page--
                        requireView().findViewById<SmartRefreshLayout>(R.id.integral_srl).finishLoadMore()
                    }

                }

            })
    }

    private fun initRecycleView() {
        // Two items per row.
        val layoutManager = GridLayoutManager(context, 2)
       requireView().findViewById<RecyclerView>(R.id.item_integral_recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.item_integral_recycler_view).isNestedScrollingEnabled=false

        // The binder lambda runs with the item's view as its receiver, which is why view is taken
        // from this.
        adapter=BaseAdapter<GoodsDetailsBean>(requireActivity(), R.layout.item_goods_view,list,
            { items: GoodsDetailsBean, pos: Int -> val view: View = this
                view.findViewById<TextView>(R.id.goods_name).text = items.goodName
                view.findViewById<TextView>(R.id.goods_point).text = items.integral.toString()
                Glide.with(context).load(items.goodPictures).into(view.findViewById<ImageView>(R.id.goods_picture))
                // Stores the adapter position on the row view.
                view.tag = pos
                view.setOnClickListener {
                    // Copies the item's fields into extras for GoodsDetailsActivity. goodsType 1
                    // is the same value as the type parameter this tab requests.
                    val bundle = Bundle()
                    bundle.putDouble("carriage", items.carriage)
                    bundle.putString("color", items.color)
                    bundle.putInt("goodId", items.goodId)
                    bundle.putString("goodName", items.goodName)
                    bundle.putString("goodPicture",  items.goodPictures)
                    bundle.putInt("integral",  items.integral)
                    bundle.putDouble("unitPrice",  items.unitPrice)
                    bundle.putString("goodDetail", items.goodDetail)
                    bundle.putInt("goodsType", 1)
                    ISkipActivityUtil.startIntent(context, GoodsDetailsActivity::class.java,bundle)
                }
            })
        requireView().findViewById<RecyclerView>(R.id.item_integral_recycler_view).adapter =adapter

        // One listener object serves both gestures. Each one sets page before it requests, so the
        // response handler sees the matching value.
        requireView().findViewById<SmartRefreshLayout>(R.id.integral_srl).setOnRefreshLoadMoreListener(object :OnLoadMoreListener,OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getGoodsDetails()
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page=0
                getGoodsDetails()
            }
        })
    }

    // Answers still on their way have no view to fill once it is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        OkGo.getInstance().cancelTag(this)
    }
}
