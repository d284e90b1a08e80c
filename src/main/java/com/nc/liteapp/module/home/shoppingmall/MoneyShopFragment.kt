/*
 * Loads one fixed page of at most 10 goods of type 2 and shows them in a two-column grid. There is
 * no paging or refresh. The grid's layout manager and GoodsAdapter are only created inside the
 * success callback, and only when the body's code is 200. Until then the recycler has no adapter.
 * Requests carry the fragment as their tag, so onDestroyView cancels any that are still pending.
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
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.R
import com.nc.liteapp.module.home.shoppingmall.data.GoodsDetailsBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.widget.GoodsAdapter

class MoneyShopFragment:BaseFragment(){
    /**
     * Replaced by each successful answer with code 200, and then handed to a new GoodsAdapter.
     */
    var goodsList=ArrayList<GoodsDetailsBean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.item_money_view, container, false)
        Log.e("moneyview", "show")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view of this fragment sends a new request and builds a new adapter on success.
        getGoodsDetails()
    }
    fun getGoodsDetails() {
        // Page and page size are fixed at 0 and 10, so only the first 10 goods can appear.
        OkGo.get<ResObject<ArrayList<GoodsDetailsBean>>>(BuildConfig.DOMAIN_API + "good/list").tag(this)
            .params("page", 0)
            .params("type", 2)
            .params("pageSize", 10)
            .execute(object :
                JsonCallback<ResObject<ArrayList<GoodsDetailsBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<GoodsDetailsBean>>>) {
                    // Any code other than 200 leaves the view as it was.
                    when(response.body().code){
                        200->{
                            goodsList=response.body().data

                            val layoutManager = GridLayoutManager(context, 2)
                            // Lets the grid measure its own height.
                            layoutManager.isAutoMeasureEnabled=true
                            requireView().findViewById<RecyclerView>(R.id.item_money_recycler_view).layoutManager = layoutManager
                            requireView().findViewById<RecyclerView>(R.id.item_money_recycler_view).isNestedScrollingEnabled=false
                            // A new layout manager and adapter are set on every successful load,
                            // replacing any earlier ones.
                            requireView().findViewById<RecyclerView>(R.id.item_money_recycler_view).adapter=
                                GoodsAdapter(requireContext(), R.layout.item_agent_goods_view, goodsList,layoutManager,2) { view: View, item: GoodsDetailsBean, pos: Int ->
                                }
                        }
                    }
                }

                override fun onError(response: Response<ResObject<ArrayList<GoodsDetailsBean>>>?) {
                    super.onError(response)
                }

            })
    }

    // Answers still on their way have no view to fill once it is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        OkGo.getInstance().cancelTag(this)
    }
}
