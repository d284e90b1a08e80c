/*
 * Shows the signed-in user's receiving addresses in a swipe-to-refresh list. onCreate fetches the
 * list once, and a pull-down fetches it again. A return to this screen with request code 234 also
 * reloads it. Each successful fetch replaces the list's layout manager and adapter. Every callback
 * outcome turns off the refresh spinner.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.login.data.ReceivingAddressBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.SelectAddressAdapter
import kotlinx.android.synthetic.main.activity_select_address.*

class SelectAddressActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_address)

        getReceivingAddress(this)
        top_title_tv.text = "收货地址"
        top_back_iv.setOnClickListener {
            finish()
        }
        // A pull-down sends the same request. The spinner stays visible until one of the callbacks
        // below sets isRefreshing to false.
        select_address_swipe_view.setOnRefreshListener {
            getReceivingAddress(this@SelectAddressActivity)
        }
    }

    fun getReceivingAddress(context: Context) {
        // Requests only page 0, holding at most 10 addresses, for the current user's userId
        // converted to Long. The request is tagged with this activity.
        OkGo.get<ResObject<ArrayList<ReceivingAddressBean>>>(BuildConfig.DOMAIN_API + "receiving_address")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("page", 0)
                .params("pageSize", 10)
                .execute(object : JsonCallback<ResObject<ArrayList<ReceivingAddressBean>>>() {
                    override fun onSuccess(response: Response<ResObject<ArrayList<ReceivingAddressBean>>>) {
                        // Only body code 200 counts as success. Any other code shows a failure
                        // toast, even though the HTTP call itself succeeded.
                        when (response.body().code) {
                            200 -> {//地址获取成功
                                val receivingAddressPage = response.body().data
                                val layoutManager = LinearLayoutManager(context)
                                layoutManager.isAutoMeasureEnabled = true
                                select_address_view.layoutManager = layoutManager
                                select_address_view.isNestedScrollingEnabled = false
                                // A new adapter is built on every successful fetch from the
                                // returned list. Its click callback ignores all three arguments
                                // and does nothing.
                                val adapter = SelectAddressAdapter(this@SelectAddressActivity, context, R.layout.item_receive_address_select, receivingAddressPage, layoutManager) { _, _, _ ->
                                }
                                select_address_view.adapter = adapter
                                select_address_swipe_view.isRefreshing = false
                            }
                            else -> {
                                ToastUtil.showToast(context, "收货地址获取失败")
                                select_address_swipe_view.isRefreshing = false
                            }
                        }
                    }

                    // Errors are logged by the JsonCallback base handling; the spinner stops.
                    override fun onError(response: Response<ResObject<ArrayList<ReceivingAddressBean>>>?) {
                        super.onError(response)
                        select_address_swipe_view.isRefreshing = false
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result with request code 234 reloads the list, whatever resultCode is. Other request
        // codes are ignored.
        when (requestCode) {
            234 -> getReceivingAddress(this)
        }
    }
}
