/*
 * Shows the details of one finished order and lets the user delete it. onCreate sets the title and
 * back button, reads the order id from the launching intent and calls getOrderDetail.
 * getOrderDetail fetches the order with a GET request and, on code 200, fills in the receiver,
 * goods, price, points, image, order number and three timestamps. The delete button gets its
 * listener only after that success, so a tap before the order loads does nothing. The
 * customer-service row opens the dialer.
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
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.shoppingmall.data.DeliveryOrderBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import java.text.SimpleDateFormat
import java.util.Date

class CompleteDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_order_detail)

        val title = findViewById<TextView>(R.id.top_title_tv)
        title.text = "订单详情"
        findViewById<ImageView>(R.id.top_back_iv).setOnClickListener{
            finish()
        }

        val bundle = intent.extras
        // The launching intent must carry extras, and the id is read under the key
        // "orderForGoodsId"; Bundle.getInt gives 0 when that key is absent.
        getOrderDetail(bundle!!.getInt("orderForGoodsId"))

        // 联系客服
        findViewById<LinearLayout>(R.id.contact_customer_service_btn2).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call and no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:000-00000000")
            intent.data = data
            startActivity(intent)
        }
    }

    // 获取订单信息
    fun getOrderDetail(id: Int){
        // The request is tagged with the activity so OkGo can cancel it by that tag, and the id
        // travels as the orderForGoodsId query parameter.
        OkGo.get<ResObject<DeliveryOrderBean>>(BuildConfig.DOMAIN_API + "order")
                .tag(this)
                .params("orderForGoodsId", id)
                .execute(object : JsonCallback<ResObject<DeliveryOrderBean>>(){
                    override fun onSuccess(response: Response<ResObject<DeliveryOrderBean>>) {
                        // A code other than 200 matches no branch, so the screen stays unfilled
                        // and no message is shown.
                        when(response.body().code){
                            200 -> {
                                val dob: DeliveryOrderBean = response.body().data
                                findViewById<TextView>(R.id.complete_detail_receiver).text = dob.receivingAddress.receivingPeople
                                findViewById<TextView>(R.id.complete_detail_phone).text = dob.receivingAddress.phone
                                findViewById<TextView>(R.id.complete_detail_address).text = dob.receivingAddress.addressDeatail
                                findViewById<TextView>(R.id.complete_detail_goods_name).text = dob.good.goodName
                                // This is an exact comparison with 0.0: a carriage of 0.0 shows
                                // "免运费", while any other value goes through Double.toString, so
                                // 12.5 shows "12.5元" and 10 shows "10.0元".
                                if(dob.good.carriage == 0.0){
                                    findViewById<TextView>(R.id.complete_detail_goods_freight).text = "免运费"
                                } else {
                                    findViewById<TextView>(R.id.complete_detail_goods_freight).text = dob.good.carriage.toString()+"元"
                                }
                                // An integral of 0 switches the price field to unitPrice with "元";
                                // any other value, such as 300, shows "300积分".
                                when(dob.good.integral){
                                    0 -> findViewById<TextView>(R.id.complete_detail_goods_points).text = dob.good.unitPrice.toString()+"元"
                                    else -> findViewById<TextView>(R.id.complete_detail_goods_points).text = dob.good.integral.toString()+"积分"
                                }
                                // This label is always filled from integral, so goods priced by
                                // unitPrice show "-0".
                                findViewById<TextView>(R.id.complete_detail_consume_points).text = "-"+dob.good.integral.toString()

                                Glide.with(this@CompleteDetailActivity)
                                        .load(dob.good.goodPictures)
                                        .into(findViewById<ImageView>(R.id.complete_detail_goods_image))


                                findViewById<TextView>(R.id.complete_detail_ordernum).text = dob.orderNo.toString()
                                // The pattern uses a 24-hour clock with seconds in the device's
                                // default time zone, and one formatter serves the creation,
                                // delivery and completion times, with date reassigned for each.
                                var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                var date = Date(dob.createTime)
                                findViewById<TextView>(R.id.complete_detail_exchange_time).text = sdf.format(date)
                                date = Date(dob.deliveryTime)
                                findViewById<TextView>(R.id.complete_detail_confirm_time).text = sdf.format(date)
                                date = Date(dob.completeTime)
                                findViewById<TextView>(R.id.complete_detail_complete_time).text = sdf.format(date)
                                // 删除订单
                                findViewById<Button>(R.id.complete_detail_btn).setOnClickListener{
                                    val bundle = intent.extras
                                    OkGo.delete<ResObject<String>>(BuildConfig.DOMAIN_API + "order"+"?orderForGoodsId="+bundle!!.getInt("orderForGoodsId"))
                                            .tag(this)
                                            .execute(object : JsonCallback<ResObject<String>>(){
                                                override fun onSuccess(response: Response<ResObject<String>>) {
                                                    // Only code 200 closes the screen; any other code
                                                    // shows a failure toast and keeps it.
                                                    when (response.body().code) {
                                                        200 -> finish()
                                                        else -> ToastUtil.showToast(this@CompleteDetailActivity, "删除订单失败")
                                                    }
                                                }

                                                // A failed delete request keeps the screen open and
                                                // shows a network-error toast.
                                                override fun onError(response: Response<ResObject<String>>?) {
                                                    super.onError(response)
                                                    ToastUtil.showToast(this@CompleteDetailActivity, "网络错误")
                                                }
                                            })
                                }
                            }
                        }
                    }

                    // A failed load shows a message and leaves the screen unfilled.
                    override fun onError(response: Response<ResObject<DeliveryOrderBean>>?) {
                        super.onError(response)
                        ToastUtil.showToast(this@CompleteDetailActivity, "网络错误")
                    }
                })
    }

}
