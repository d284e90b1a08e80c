/*
 * Loads the current user's coupons with a POST request and shows them in a list, or an empty view
 * when the list comes back empty. onCreate runs the first load and makes pull-to-refresh run the
 * same load again. getCouponsInfo sends the request, and its callback passes the returned list to
 * initRecycleView when the body code is 200. Each outcome handled below (an empty list, a filled
 * list, another code, a network error) turns the refresh spinner off.
 */
package com.nc.liteapp.module.personal.coupons

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.personal.coupons.data.MyCouponsBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.CouponAdapter

import kotlinx.android.synthetic.main.activity_my_coupons.*

class MyCouponsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coupons)

        top_title_tv.text = "我的卡券"

        top_back_iv.setOnClickListener { finish() }

        // The first load starts without any pull gesture, and every refresh repeats the same
        // request.
        getCouponsInfo(this)

        swipe_view.setOnRefreshListener { getCouponsInfo(this) }
    }

    // Chooses the view by list size. Each call makes a new layout manager and adapter, replacing
    // the previous ones instead of updating them.
    fun initRecycleView(context: Context, list: ArrayList<MyCouponsBean>) {
        when (list.size) {
            0 -> {
                // INVISIBLE hides the list but keeps its space in the layout, while the empty view
                // is shown in its place.
                coupons_cl_view.visibility = LinearLayout.INVISIBLE
                empty_coupons_view.visibility = LinearLayout.VISIBLE
                swipe_view.isRefreshing = false
            }
            else -> {
                coupons_cl_view.visibility = LinearLayout.VISIBLE
                empty_coupons_view.visibility = LinearLayout.INVISIBLE
                val mLayoutManager = LinearLayoutManager(context)
                mLayoutManager.isAutoMeasureEnabled = true
                my_coupons_view.layoutManager = mLayoutManager
                my_coupons_view.isNestedScrollingEnabled = false
                // The item callback has an empty body, so tapping a coupon only does what
                // CouponAdapter itself does.
                val adapter = CouponAdapter(context, R.layout.item_mycoupons_layout, list, mLayoutManager) { view, item, pos ->

                }
                my_coupons_view.adapter = adapter

                swipe_view.isRefreshing = false
            }
        }
    }

    fun getCouponsInfo(context: Context) {
        // The request is tagged with this activity so OkGo can cancel it by that tag. It always
        // asks for page 0 with a page size of 10, so a refresh reloads that same first page.
        OkGo.post<ResObject<ArrayList<MyCouponsBean>>>(BuildConfig.DOMAIN_API + "coupon")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("page", "0")
                .params("pageSize", "10")
                .execute(object : JsonCallback<ResObject<ArrayList<MyCouponsBean>>>() {
                    override fun onSuccess(response: Response<ResObject<ArrayList<MyCouponsBean>>>) {
                        // This is the status code in the response body, separate from the HTTP
                        // status. Any value other than 200 shows a toast, ends the refresh and
                        // leaves the current list as it is.
                        when (response.body().code) {
                            200 -> {
                                // The list from the body is passed as it is, and initRecycleView
                                // decides between the empty view and the list.
                                val list = response.body().data
                                initRecycleView(context, list)
                            }
                            else -> {
                                ToastUtil.showToast(context, "获取优惠券失败")
                                swipe_view.isRefreshing = false
                            }
                        }

                    }

                    override fun onError(response: Response<ResObject<ArrayList<MyCouponsBean>>>?) {
                        // The base callback runs first, then the toast is shown and the spinner is
                        // stopped, so a failed refresh does not leave the spinner turning.
                        super.onError(response)
                        ToastUtil.showToast(context, "网络错误")
                        swipe_view.isRefreshing = false
                    }
                })
    }
}
