/*
 * Shows the details of an order that is still being delivered, with no way to change it. onCreate
 * sets the title and back button, reads the order id from the intent extras and calls
 * getOrderDetail. When the GET response carries code 200, it fills in the receiver, goods,
 * freight, price or points, image, order number and creation time. Unlike the completed-order
 * screen, there is no delete action, only one timestamp is shown, and a failed request shows no
 * message.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.shoppingmall.data.DeliveryOrderBean
import com.nc.liteapp.net.JsonCallback
import java.text.SimpleDateFormat
import java.util.Date

class DeliveringDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivering_detail)


        val title = findViewById<TextView>(R.id.top_title_tv)
        title.text = "订单详情"
        findViewById<ImageView>(R.id.top_back_iv).setOnClickListener{
            finish()
        }

        val bundle = intent.extras
        // The launching intent must carry extras; if the "orderForGoodsId" key is missing, getInt
        // yields 0.
        getOrderDetail(bundle!!.getInt("orderForGoodsId"))

        // 联系客服
        findViewById<LinearLayout>(R.id.contact_customer_service_btn3).setOnClickListener {
            // Opens the dialer with the support number filled in; nothing is called until the user
            // confirms.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:000-00000000")
            intent.data = data
            startActivity(intent)
        }
    }

    // 获取订单信息
    fun getOrderDetail(id: Int){
        // The request is tagged with the activity so it can be cancelled through OkGo by that tag.
        OkGo.get<ResObject<DeliveryOrderBean>>(BuildConfig.DOMAIN_API + "order")
                .tag(this)
                .params("orderForGoodsId", id)
                .execute(object : JsonCallback<ResObject<DeliveryOrderBean>>(){
                    override fun onSuccess(response: Response<ResObject<DeliveryOrderBean>>) {
                        // Any code other than 200 is ignored, leaving the labels as the layout
                        // defined them.
                        when(response.body().code){
                            200 -> {
                                val dob: DeliveryOrderBean = response.body().data
                                findViewById<TextView>(R.id.order_detail_receiver).text = dob.receivingAddress.receivingPeople
                                findViewById<TextView>(R.id.order_detail_phone).text = dob.receivingAddress.phone
                                findViewById<TextView>(R.id.order_detail_address).text = dob.receivingAddress.addressDeatail
                                findViewById<TextView>(R.id.order_detail_goods_name).text = dob.good.goodName
                                // A freight of exactly 0.0 shows "免运费"; any other value uses
                                // Double.toString plus "元", so 8.0 shows "8.0元".
                                if(dob.good.carriage == 0.0){
                                    findViewById<TextView>(R.id.order_detail_goods_freight).text = "免运费"
                                } else {
                                    findViewById<TextView>(R.id.order_detail_goods_freight).text = dob.good.carriage.toString()+"元"
                                }
                                // An integral of 0 shows unitPrice with "元", while 150 would show
                                // "150积分"; the consume label below is always "-" plus integral, so
                                // goods priced by unitPrice show "-0".
                                when(dob.good.integral){
                                    0 -> findViewById<TextView>(R.id.order_detail_goods_points).text = dob.good.unitPrice.toString()+"元"
                                    else -> findViewById<TextView>(R.id.order_detail_goods_points).text = dob.good.integral.toString()+"积分"
                                }
                                findViewById<TextView>(R.id.order_detail_consume_points).text = "-"+dob.good.integral.toString()

                                Glide.with(this@DeliveringDetailActivity)
                                        .load(dob.good.goodPictures)
                                        .into(findViewById<ImageView>(R.id.order_detail_goods_image))


                                findViewById<TextView>(R.id.order_detail_ordernum).text = dob.orderNo.toString()
                                // Only the creation time is formatted here, on a 24-hour clock in
                                // the device's default time zone.
                                var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                var date = Date(dob.createTime)
                                findViewById<TextView>(R.id.order_detail_time).text = sdf.format(date)
                            }
                        }
                    }

                    // Only the superclass handler runs, so the user sees no toast, unlike on the
                    // completed-order screen.
                    override fun onError(response: Response<ResObject<DeliveryOrderBean>>?) {
                        super.onError(response)
                    }
                })
    }

}
