/*
 * Runs a payment screen: the user picks an amount from a two-column grid and a payment method,
 * then the pay button posts an order to the server's pay endpoint and opens the returned payUrl
 * through an ACTION_VIEW intent. Amount choices reach money through mHandler, which the grid
 * adapter is given. The method choice is held in payway, and the pay button sends nothing while
 * payway is neither ALIPAY nor WECHATPAY. The reply is kept in payData, and onResume looks that
 * order up by its no field, reports the status and finishes the screen when the trade succeeded.
 */
package com.nc.liteapp.module.personal

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.data.PayOrderDetailBean
import com.nc.liteapp.module.home.data.PayUrlBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.BtnPayAdapter

class RechargingActivity : BaseActivity() {

    /**
     * Replaced with the data of each successful pay reply, and read in onResume to find the order
     * to check.
     */
    var payData = PayUrlBean()

    /**
     * The two values payway can take. Its starting value 0 matches neither, so the pay button does
     * nothing until a method row is tapped.
     */
    val ALIPAY = 11
    val WECHATPAY = 21
    var payway = 0

    /**
     * Sent as the money parameter. It stays 100 until the handler gets a choice, which matches the
     * first grid label.
     */
    var money = 100

    // Receives the selected amount from the amount buttons
    var mHandler: Handler = object : Handler() {
        // The text of msg.obj must parse as an Int, or toInt throws NumberFormatException. The
        // adapter therefore has to post a plain number, not the label text.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val data = msg.obj
            money = msg.obj.toString().toInt()
            Log.e("data", data.toString())
            ToastUtil.showToast(this@RechargingActivity, msg.obj.toString())
        }
    }

    /**
     * Both init calls use findViewById, so they must run after setContentView.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_recharge)
        initPayMethodView()
        initPayAccountView(this)

        val tv_title = findViewById<TextView>(R.id.top_title_tv)
        tv_title.setText("在线充值")
        val iv_back = findViewById<ImageView>(R.id.top_back_iv)
        iv_back.setOnClickListener {
            finish()
        }

    }

    /**
     * Both method icons start unselected. Each row's click sets payway and swaps the icons so that
     * only one shows as selected.
     */
    fun initPayMethodView() {

        var ali_btn = findViewById<ImageView>(R.id.alipay_btn)
        ali_btn.setBackgroundResource(R.mipmap.unselect_pay)
        var wx_btn = findViewById<ImageView>(R.id.wechatpay_btn)
        wx_btn.setBackgroundResource(R.mipmap.unselect_pay)

        var ali = findViewById<LinearLayout>(R.id.alipay)
        ali.setOnClickListener {
            payway = ALIPAY
            ali_btn.setBackgroundResource(R.mipmap.select_pay)
            wx_btn.setBackgroundResource(R.mipmap.unselect_pay)
        }


        val wxpay = findViewById<LinearLayout>(R.id.wechatpay)
        wxpay.setOnClickListener {
            payway = WECHATPAY
            ali_btn.setBackgroundResource(R.mipmap.unselect_pay)
            wx_btn.setBackgroundResource(R.mipmap.select_pay)
        }

        var payBtn = findViewById<Button>(R.id.recharging_btn)
        // The method is read when the button is clicked. This lets the user switch methods freely
        // before paying.
        payBtn.setOnClickListener {

            if (payway == ALIPAY) {
                // Both branches send the same parameters, apart from type, and handle the reply in
                // the same way. userId is read from the application-wide user info each time the
                // button is clicked.
                OkGo.post<ResObject<PayUrlBean>>(BuildConfig.DOMAIN_API + "pay")
                        .tag(this)
                        .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                        .params("money", money)
                        .params("type", "21")
                        .params("deviceId", "")
                        .params("wxcode", "")
                        .params("trade_type", "MWEB")
                        .params("description", "钱包充值")
                        .execute(object : JsonCallback<ResObject<PayUrlBean>>() {
                            override fun onSuccess(response: Response<ResObject<PayUrlBean>>) {
                                // Stored before the URL is opened. onResume runs when the user
                                // comes back from the payment page, and it needs this order's no
                                // to query the status.
                                payData = response.body().data
                                var uri = Uri.parse(response.body().data.payUrl)
                                var intent = Intent(Intent.ACTION_VIEW, uri)
                                // Passing no options bundle gives a plain start. The screen stays
                                // on the back stack, so it resumes afterwards.
                                ContextCompat.startActivity(this@RechargingActivity, intent, null)
                            }

                            override fun onError(response: Response<ResObject<PayUrlBean>>?) {
                                super.onError(response)
                                ToastUtil.showToast(this@RechargingActivity, "网络错误")
                            }
                        })
            } else if (payway == WECHATPAY) {
                // Mirrors the branch above; only the type value differs.
                OkGo.post<ResObject<PayUrlBean>>(BuildConfig.DOMAIN_API + "pay")
                        .tag(this)
                        .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                        .params("money", money)
                        .params("type", 11)
                        .params("deviceId", "")
                        .params("wxcode", "")
                        .params("trade_type", "MWEB")
                        .params("description", "钱包充值")
                        .execute(object : JsonCallback<ResObject<PayUrlBean>>() {
                            override fun onSuccess(response: Response<ResObject<PayUrlBean>>) {
                                payData = response.body().data
                                var uri = Uri.parse(response.body().data.payUrl)
                                var intent = Intent(Intent.ACTION_VIEW, uri)
                                ContextCompat.startActivity(this@RechargingActivity, intent, null)
                            }

                            override fun onError(response: Response<ResObject<PayUrlBean>>?) {
                                super.onError(response)
                                ToastUtil.showToast(this@RechargingActivity, "网络错误")
                            }
                        })
            }

        }
    }


    /**
     * Four fixed labels go into a grid of two columns. The adapter is given mHandler, and that is
     * how a tapped amount reaches money.
     */
    fun initPayAccountView(context: Context) {

        val avatarArray = ArrayList<String>()
        avatarArray!!.add("100元")
        avatarArray!!.add("50元")
        avatarArray!!.add("20元")
        avatarArray!!.add("10元")


        // A span count of 2 puts positions 0 and 1 in the top row and 2 and 3 below. The item
        // decoration depends on this layout.
        val mManager = GridLayoutManager(context, 2)
        mManager.setAutoMeasureEnabled(true)
        var pay_account = findViewById<RecyclerView>(R.id.pay_recyclerview)
        pay_account.layoutManager = mManager

        findViewById<RecyclerView>(R.id.pay_recyclerview).setNestedScrollingEnabled(false)

        // Item binding needs no extra handling here
        val mAdapter = BtnPayAdapter(context, R.layout.item_pay_money_radio,
                avatarArray, mManager, mHandler) { _: String, _: Int -> }

        pay_account.adapter = mAdapter

        // Outer edges get 16dp and inner edges 8dp, so two neighbours together leave a 16dp gap,
        // the same as the outer margin. For example, position 0 has right 8 and position 1 has
        // left 8, which makes 16 between the columns. Positions beyond 3 get no offset.
        val mItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                val position = parent.getChildLayoutPosition(view)
                when (position) {
                    0 -> outRect.set(convertDpToPixel(16), convertDpToPixel(16), convertDpToPixel(8), convertDpToPixel(8))
                    1 -> outRect.set(convertDpToPixel(8), convertDpToPixel(16), convertDpToPixel(16), convertDpToPixel(8))
                    2 -> outRect.set(convertDpToPixel(16), convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(8))
                    3 -> outRect.set(convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(16), convertDpToPixel(8))
                }
            }
        }
        findViewById<RecyclerView>(R.id.pay_recyclerview).addItemDecoration(mItemDecoration)


    }

    /**
     * Multiplies by the screen density and truncates. For example, 16dp at density 2.625 gives
     * 42.0, which becomes 42 px.
     */
    private fun convertDpToPixel(dp: Int): Int {
        val resources = resources
        val metrics = resources.displayMetrics
        return (dp * (metrics.density)).toInt()
    }

    /**
     * This also runs on first open and on every return to the screen. The no check below keeps
     * those calls from sending a query when payData.no is empty.
     */
    override fun onResume() {
        super.onResume()

        // Check the order state after returning from the payment page
        Handler().postDelayed({
            // Runs 500 ms after resume on the main thread. It uses the no from the most recent pay
            // reply.
            if (payData.no != "") {
                OkGo.get<ResObject<PayOrderDetailBean>>(BuildConfig.DOMAIN_API + "pay_order")
                        .tag(this)
                        .params("no", payData.no)
                        .execute(object : JsonCallback<ResObject<PayOrderDetailBean>>() {
                            override fun onSuccess(response: Response<ResObject<PayOrderDetailBean>>) {
                                // Only TRADE_SUCCESS finishes the activity. The other known
                                // statuses show their own toast and keep the screen open, and any
                                // other value, including an unknown one, shows the generic failure
                                // toast.
                                when {
                                    response.body().data.tradeStatus == "WAIT_BUYER_PAY" -> {
                                        ToastUtil.showToast(this@RechargingActivity, "交易创建，等待买家付款")
                                    }
                                    response.body().data.tradeStatus == "TRADE_CLOSED" -> {
                                        ToastUtil.showToast(this@RechargingActivity, "未付款交易超时关闭，或支付完成后全额退款")
                                    }
                                    response.body().data.tradeStatus == "TRADE_SUCCESS" -> {
                                        ToastUtil.showToast(this@RechargingActivity, "充值成功")
                                        this@RechargingActivity.finish()
                                    }
                                    response.body().data.tradeStatus == "TRADE_FINISHED" -> {
                                        ToastUtil.showToast(this@RechargingActivity, "交易结束，不可退款")
                                    }
                                    else -> {
                                        ToastUtil.showToast(this@RechargingActivity, "交易失败")
                                    }
                                }
                            }

                            // A failed status query is left to the superclass and shows no toast,
                            // so the user sees nothing until the next resume tries again.
                            override fun onError(response: Response<ResObject<PayOrderDetailBean>>?) {
                                super.onError(response)
                            }
                        })
            }
        }, 500)

    }
}
