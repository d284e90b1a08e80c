/*
 * Shows an order awaiting receipt and lets the user confirm that it arrived. onCreate reads
 * orderForGoodsId from the launching intent's extras and GETs that order, and the success callback
 * fills the receiver, goods, price, points, order number and time views. The confirm button is
 * wired only inside that callback; it PUTs status 3 for the same order, and on code 200 closes
 * this screen and opens CompleteDetailActivity with the same extras. A separate row opens the
 * phone dialer with a fixed number.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.shoppingmall.data.DeliveryOrderBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil

import java.text.SimpleDateFormat
import java.util.Date

//待收货详情页面
class CollectingDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collecting_detail)
        findViewById<TextView>(R.id.top_title_tv).apply {
            text = "订单详情"
        }
        //导航栏返回上一页
        findViewById<ImageView>(R.id.top_back_iv).setOnClickListener {
            finish()
        }
        // The same extras key is read again when confirming receipt, so both requests target the
        // same order.
        getOrderDetail(intent.extras.getInt("orderForGoodsId"))
        findViewById<LinearLayout>(R.id.contact_customer_service_btn1).setOnClickListener {
            // ACTION_DIAL only fills in the dialer and does not place the call, so no call
            // permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:000-0000000")
            intent.data = data
            startActivity(intent)
        }
    }

    /**
     * The GET below and the confirm PUT are both driven from this callback.
     */
    fun getOrderDetail(id: Int) {
        val callback = object : JsonCallback<ResObject<DeliveryOrderBean>>() {
            override fun onSuccess(response: Response<ResObject<DeliveryOrderBean>>) {
                // Only code 200 fills the views; any other code leaves the layout as inflated.
                when (response.body().code) {
                    200 -> {
                        val data = response.body().data
                        //收货人信息
                        findViewById<TextView>(R.id.collecting_detail_receiver).text =
                            data.receivingAddress.receivingPeople
                        findViewById<TextView>(R.id.collecting_detail_phone).text = data.receivingAddress.phone
                        findViewById<TextView>(R.id.collecting_detail_address).text = data.receivingAddress.addressDeatail
                        findViewById<TextView>(R.id.collecting_detail_goods_name).text = data.good.goodName
                        // Only a carriage of exactly 0.0 shows the free-shipping text; 8.5, for
                        // example, shows "8.5元".
                        if (data.good.carriage == 0.0) {
                            findViewById<TextView>(R.id.collecting_detail_goods_freight).text = "免运费"
                        } else {
                            findViewById<TextView>(R.id.collecting_detail_goods_freight).text =
                                "${data.good.carriage}元"
                        }
                        // Integral 0 means the goods was priced in money, so the unit price is
                        // shown; an integral of 300 shows "300积分".
                        when (data.good.integral) {
                            0 -> {
                                findViewById<TextView>(R.id.collecting_detail_goods_points).text =
                                    "${data.good.unitPrice}元"
                            }
                            else -> {
                                findViewById<TextView>(R.id.collecting_detail_goods_points).text =
                                    "${data.good.integral}积分"
                            }
                        }
                        // Always shows the integral negated, so a money-priced goods shows "-0".
                        findViewById<TextView>(R.id.collecting_detail_consume_points).text = "-${data.good.integral}"
                        Glide.with(this@CollectingDetailActivity).load(data.good.goodPictures)
                            .into(findViewById<ImageView>(R.id.collecting_detail_goods_image))
                        findViewById<TextView>(R.id.collecting_detail_ordernum).text = "${data.orderNo}"
                        // createTime and deliveryTime are taken as epoch milliseconds and
                        // formatted in the device's default time zone.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val date = Date(data.createTime)
                        findViewById<TextView>(R.id.collecting_detail_exchange_time).text = sdf.format(date)
                        val deliveryDate = Date(data.deliveryTime)
                        findViewById<TextView>(R.id.collecting_detail_confirm_time).text = sdf.format(deliveryDate)
                        // The listener is attached only after a successful load, so tapping before
                        // that does nothing.
                        findViewById<Button>(R.id.collecting_detail_btn).setOnClickListener {
                            // Sends status 3 for this order together with the current user's id.
                            OkGo.put<ResObject<String>>(BuildConfig.DOMAIN_API + "order")
                                .tag(this)
                                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                .params("orderForGoodsId", intent.extras.getInt("orderForGoodsId"))
                                .params("status", 3)
                                .execute(object : JsonCallback<ResObject<String>>() {
                                    override fun onSuccess(response: Response<ResObject<String>>) {
                                        when (response.body().code) {
                                            200 -> {
                                                // Closes this screen before opening the completed
                                                // view; the forwarded extras still carry
                                                // orderForGoodsId.
                                                finish()
                                                ISkipActivityUtil.startIntent(
                                                    this@CollectingDetailActivity,
                                                    CompleteDetailActivity::class.java,
                                                    intent.extras
                                                )
                                            }
                                        }
                                    }

                                    // A failed request shows a network-error toast; a non-200
                                    // reply is ignored silently.
                                    override fun onError(response: Response<ResObject<String>>?) {
                                        super.onError(response)
                                        ToastUtil.showToast(this@CollectingDetailActivity,"网络错误")
                                    }
                                })
                        }
                    }
                }
            }

            // A failed load gives the user no message and leaves the views empty.
            override fun onError(response: Response<ResObject<DeliveryOrderBean>>?) {
                super.onError(response)
            }
        }
        // Fetches the order by the id taken from the extras.
        OkGo.get<ResObject<DeliveryOrderBean>>(BuildConfig.DOMAIN_API + "order")
            .tag(this)
            .params("orderForGoodsId", id)
            .execute(callback)
    }
}
