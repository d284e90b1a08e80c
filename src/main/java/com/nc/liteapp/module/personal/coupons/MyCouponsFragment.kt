/*
 * Shows the signed-in user's coupons in a vertical list. Once the view exists, onViewCreated calls
 * getCouponsInfo, which posts one request for the first page of up to 10 coupons. A body code of
 * 200 passes the returned list to initRecycleView, which sets up the layout manager, a
 * CouponAdapter and a 5dp margin around each item. Any other code, or a network error, shows a
 * toast instead of a list. The inflated root is kept in rootView and carried through the callback,
 * so the list is built inside that view.
 */
package com.nc.liteapp.module.personal.coupons

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseFragment
import com.nc.liteapp.module.personal.coupons.data.MyCouponsBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.CouponAdapter

class MyCouponsFragment : BaseFragment() {

    lateinit var rootView : View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is stored here so onViewCreated can pass it to the request and, later, to
        // initRecycleView.
        rootView = inflater.inflate(R.layout.activity_my_coupons, null)
        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment has no context at this point.
        getCouponsInfo(context!!, rootView)
    }

    /**
     * Runs only from the success callback with the server's data; the adapter's click lambda
     * ignores all three arguments, so tapping a row does nothing here.
     */
    fun initRecycleView(context: Context, list: ArrayList<MyCouponsBean>, view: View){
        Log.e("listSize", list.size.toString())
        var linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.isAutoMeasureEnabled = true
        var recyclerView = view.findViewById<RecyclerView>(com.nc.sharedmassagechair.R.id.my_coupons_view)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.isNestedScrollingEnabled = false
        var adapter = CouponAdapter(context, R.layout.item_mycoupons_layout, list, linearLayoutManager){
            _, _, _ ->
        }
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object: RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                // Each side gets 5dp in pixels, e.g. 10px at density 2.0, so neighbouring items
                // end up 10dp apart.
                outRect.set(convertDpToPixel(5), convertDpToPixel(5), convertDpToPixel(5), convertDpToPixel(5))
            }
        })
        }

    fun getCouponsInfo(context: Context, view: View){

        // The tag is this fragment, which lets OkGo cancel the request by tag; userId comes from
        // the application's stored user info and is sent as a Long, while page and pageSize are
        // sent as strings.
        OkGo.post<ResObject<ArrayList<MyCouponsBean>>>(BuildConfig.DOMAIN_API + "coupon")
            .tag(this)
            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", "0")
            .params("pageSize", "10")
            .execute(object : JsonCallback<ResObject<ArrayList<MyCouponsBean>>>() {
            override fun onSuccess(response: Response<ResObject<ArrayList<MyCouponsBean>>>) {
                // Success is judged only by the body's code, not by the HTTP status.
                when (response.body().code) {
                    200 -> {
                        var list = response.body().data
                        initRecycleView(context, list, view)


                    }
                    else -> {
                        ToastUtil.showToast(context, "获取优惠券失败")
                    }
                }
            }

            override fun onError(response: Response<ResObject<ArrayList<MyCouponsBean>>>?) {
                super.onError(response)
                ToastUtil.showToast(context,"网络错误")
            }
        })
    }

    /**
     * toInt() truncates toward zero: 5dp at density 1.5 is 7.5, which becomes 7px.
     */
    private fun convertDpToPixel(dp: Int):Int{
        var metrics = resources.displayMetrics
        return (dp* metrics.density).toInt()
    }

}
