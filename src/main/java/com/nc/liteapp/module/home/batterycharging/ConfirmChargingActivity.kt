/*
 * Offers four fixed charging plans, connects over Bluetooth to the charger named by the MAC extra,
 * then takes payment in a bottom popup and moves on to MyChargingActivity. The plan grid passes
 * the chosen plan through mHandler into chargingMsg, which the start button hands to
 * ChargingWayPopView along with the MAC. The popup either pays from the wallet and finishes at
 * once, or posts a pay order, keeps the reply in payData and opens the returned pay URL. In the
 * second case, onResume then polls that order and finishes on success. The application singleton
 * holds the shared state: link flags, paySuccess, isCharging and the planned end time cet. Leaving
 * without a paid order drops the Bluetooth link in onDestroy.
 */
package com.nc.liteapp.module.home.batterycharging

import com.nc.liteapp.BuildConfig
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.beacon.Beacon
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.inuker.bluetooth.library.utils.BluetoothLog
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.data.PayDataBean
import com.nc.liteapp.module.home.data.PayOrderDetailBean
import com.nc.liteapp.module.home.data.PayUrlBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.DialogUtil
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.PreferenceUtil
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.BtnChargingAdapter
import kotlinx.android.synthetic.main.activtiy_charging.*

class ConfirmChargingActivity : BaseActivity() {
    // Holds the launching intent's extras; onCreate fills it and the TRADE_SUCCESS branch of
    // onResume forwards it unchanged to MyChargingActivity.
    lateinit var bundle: Bundle
    // The selected plan. Its only assignment in this code is in mHandler, so a plan must be posted
    // there before the start button or the pay button reads it.
    lateinit var chargingMsg: PayDataBean
    // The last order reply from the ALI_PAY or WECHAT_PAY route; onResume polls the server with
    // its no field.
    var payData = PayUrlBean()


    // Receives the plan choice: any message whose obj is a PayDataBean replaces chargingMsg, so
    // the latest post wins.
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            chargingMsg = msg.obj as PayDataBean
        }
    }
    // MAC address of the target charger, read from the "MAC" extra. Scan results are matched
    // against it by exact string equality, and it is sent as deviceId with every pay request.
    var mac = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_charging)
        // Precondition: the activity must be started with extras, otherwise the !! throws here.
        bundle = intent.extras!!
        mac = bundle.getString("MAC")
        initPayAccountView(this)
        top_title_tv.setText("确认充电")
        top_back_iv.setOnClickListener {
            this.finish()
        }
    }

    // Builds the two-column plan grid and its spacing, and wires the start button's
    // connect-then-pay flow.
    fun initPayAccountView(context: Context) {
        val setData = ArrayList<PayDataBean>()
        val data1 = PayDataBean()
        val data2 = PayDataBean()
        val data3 = PayDataBean()
        val data4 = PayDataBean()
        // Each plan pairs a price with minutes: 1.0 for 10, 2.0 for 20, 3.0 for 30 and 6.0 for 60.
        // Later, time becomes the end-time offset and money becomes the pay amount.
        data1.money = 1.0
        data1.time = 10
        data2.money = 2.0
        data2.time = 20
        data3.money = 3.0
        data3.time = 30
        data4.money = 6.0
        data4.time = 60
        setData.add(data1)
        setData.add(data2)
        setData.add(data3)
        setData.add(data4)
        // Two columns over four plans give two rows, which the item decoration below relies on.
        var layoutManager = GridLayoutManager(context, 2)
        layoutManager.setAutoMeasureEnabled(true)
        charging_recyclerview.layoutManager = layoutManager
        charging_recyclerview.setNestedScrollingEnabled(false)
        // The item callback is empty; the chosen plan reaches chargingMsg by way of mHandler,
        // which is handed to the adapter here.
        var adapter = BtnChargingAdapter(context, R.layout.item_charging_radio, setData, layoutManager, mHandler, { view, dAdapter, position ->

        })
        charging_recyclerview.adapter = adapter
        charging_recyclerview.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                // Outer edges get 16 dp and facing sides get 8 dp each, so both the column gap and
                // the row gap add up to 16 dp. For example, position 1 gets left 8, top 16, right
                // 16, bottom 8. Positions beyond 3 get no offset.
                var dataposition = parent.getChildLayoutPosition(view)
                when (dataposition) {
                    0 -> {
                        outRect.set(convertDpToPixel(16), convertDpToPixel(16), convertDpToPixel(8), convertDpToPixel(8))
                    }
                    1 -> {
                        outRect.set(convertDpToPixel(8), convertDpToPixel(16), convertDpToPixel(16), convertDpToPixel(8))
                    }
                    2 -> {
                        outRect.set(convertDpToPixel(16), convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(8))
                    }
                    3 -> {
                        outRect.set(convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(16), convertDpToPixel(8))
                    }
                }
            }
        })

        start_charging.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With a link already up, the popup opens at once; otherwise a scan must find mac
                // and connect before it opens.
                if (MyApplication.instance.havelink) {
                    val mPopupWindow = ChargingWayPopView(this@ConfirmChargingActivity, this@ConfirmChargingActivity, chargingMsg, mac)
                    mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                } else {
                    // The loading dialog stays up until the scan stops or the connect attempt
                    // answers.
                    val dialog = DialogUtil.showLoadingDialog(this@ConfirmChargingActivity)
                    // Scans in sequence: BLE for 3000 ms three times, classic for 5000 ms, then
                    // BLE for 2000 ms. That is about 16 s before onSearchStopped if nothing
                    // matches.
                    val request = SearchRequest.Builder().searchBluetoothLeDevice(3000, 3).searchBluetoothClassicDevice(5000).searchBluetoothLeDevice(2000).build()
                    MyApplication.instance.bluetoothClient.search(request, object : SearchResponse {
                        override fun onSearchStopped() {
                            // The search ran out without finding the charger.
                            dialog.dismiss()
                        }

                        override fun onSearchCanceled() {

                        }

                        override fun onSearchStarted() {
                        }

                        override fun onDeviceFounded(device: SearchResult) {
                            val beacon = Beacon(device.scanRecord)
                            BluetoothLog.v(String.format("beacon for %s\n%s", device.address, beacon.toString()))
                            if (device.address == mac) {
                                // Recorded so onDestroy can disconnect this exact device if
                                // payment never succeeds.
                                MyApplication.instance.deviceMAC = device.address
                                // Stopped on a match, so a later report of the charger connects no more.
                                MyApplication.instance.bluetoothClient.stopSearch()
                                MyApplication.instance.bluetoothClient.connect(mac, object : BleConnectResponse {
                                    override fun onResponse(code: Int, data: BleGattProfile?) {
                                        dialog.dismiss()
                                        // Any other code just closes the dialog; the user can
                                        // press start again to rescan.
                                        if (code == REQUEST_SUCCESS) {
                                            var mPopupWindow = ChargingWayPopView(this@ConfirmChargingActivity, this@ConfirmChargingActivity, chargingMsg, mac)
                                            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                                        }
                                    }
                                })
                            }
                        }

                    })
                }

            }

        })
    }


    // Scales by the screen density and truncates: 16 dp at density 2.0 gives 32 px, and 8 dp at
    // 1.75 gives 14 px.
    private fun convertDpToPixel(dp: Int): Int {
        var metrics = resources.displayMetrics
        return (dp * (metrics.density)).toInt()
    }


    // A static nested class, so it reaches the activity only through data (payData) and context
    // (window, toasts, navigation); here both are passed the same activity.
    class ChargingWayPopView(data: ConfirmChargingActivity, context: Activity, chargingMsg: PayDataBean, mac: String) : PopupWindow(context) {
        private var mView: View? = null
        /**
         * Payment route codes compared against selectWay in the pay button; UNSELECT stays in
         * effect until one row is tapped.
         */
        var WALLET_PAY = 0
            private set
        val UNSELECT = -1
        val ALI_PAY = 1
        val WECHAT_PAY = 2
        /**
         * Reads and writes go through the PreferenceUtil delegate under "charging_end_time", with
         * default 0L; the wallet route assigns it directly.
         */
        var cet: Long
                by PreferenceUtil<Long>(
                        context, "charging_end_time", 0L)

        init {
            initView(data, context, chargingMsg, mac)
        }

        private fun initView(data: ConfirmChargingActivity, context: Activity, chargingMsg: PayDataBean, mac: String) {
            // Local to this popup instance, so each new popup starts with no route chosen.
            var selectWay = UNSELECT
            val mInflater = context.layoutInflater
            mView = mInflater.inflate(R.layout.dialog_payway_select, null)
            val selectWallet = mView!!.findViewById<RelativeLayout>(R.id.charging_wallet_pay)
            val selectAli = mView!!.findViewById<RelativeLayout>(R.id.charging_ali_pay)
            val selectWechat = mView!!.findViewById<RelativeLayout>(R.id.charging_wechat_pay)
            val selectWalletIcon = mView!!.findViewById<ImageView>(R.id.charging_wallet_icon)
            val selectAliIcon = mView!!.findViewById<ImageView>(R.id.charging_ali_icon)
            val selectWechatIcon = mView!!.findViewById<ImageView>(R.id.charging_wechat_icon)
            val payChargingBtn = mView!!.findViewById<Button>(R.id.confirm_pay_charging)
            // The three row listeners set the route and switch icons so that only the chosen row
            // shows select_pay.
            selectWallet.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectWay = WALLET_PAY
                    selectWalletIcon.setImageResource(R.mipmap.select_pay)
                    selectAliIcon.setImageResource(R.mipmap.unselect_pay)
                    selectWechatIcon.setImageResource(R.mipmap.unselect_pay)
                }
            })
            selectAli.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectWay = ALI_PAY
                    selectWalletIcon.setImageResource(R.mipmap.unselect_pay)
                    selectAliIcon.setImageResource(R.mipmap.select_pay)
                    selectWechatIcon.setImageResource(R.mipmap.unselect_pay)
                }
            })
            selectWechat.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectWay = WECHAT_PAY
                    selectWalletIcon.setImageResource(R.mipmap.unselect_pay)
                    selectAliIcon.setImageResource(R.mipmap.unselect_pay)
                    selectWechatIcon.setImageResource(R.mipmap.select_pay)
                }
            })
            payChargingBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This bundle feeds only the wallet route's jump to MyChargingActivity; the
                    // other routes leave it unused.
                    var bundle = Bundle()
                    bundle.putString("type", "massage")
                    bundle.putInt("chargingTime", chargingMsg.time)
                    bundle.putDouble("chargingMoney", chargingMsg.money)

                    when (selectWay) {
                        WALLET_PAY -> {
                            // The balance must be at least the plan price. A wallet holding 2.0
                            // with the 2.0 plan passes; a wallet holding 1.5 fails with a toast
                            // and no request is sent.
                            if (MyApplication.instance.userInfoBean.money < chargingMsg.money) {
                                ToastUtil.showToast(context, "钱包余额不足")
                            } else {
                                // The tag groups the request under this popup for OkGo's tag-based
                                // cancelling.
                                OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "pay")
                                        .tag(this@ChargingWayPopView)
                                        .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                        .params("money", chargingMsg.money)
                                        .params("type", "00")
                                        .params("deviceId", mac)
                                        .params("wxcode", "")
                                        .params("trade_type", "MWEB")
                                        .params("description", "充电支付")
                                        .execute(object : JsonCallback<ResObject<String>>() {
                                            override fun onSuccess(response: Response<ResObject<String>>) {
                                                // Wallet payment is settled in the reply itself, so
                                                // the popup closes, the window dim is cleared and
                                                // the activity finishes without polling.
                                                dismiss()
                                                backgroundAlpha(context, 1f)
                                                MyApplication.instance.paySuccess = true
                                                // The end time is now plus the plan minutes in
                                                // milliseconds: a 20-minute plan adds 20 × 60 × 1000
                                                // = 1,200,000 ms.
                                                cet = System.currentTimeMillis() + chargingMsg.time * 60 * 1000
                                                MyApplication.instance.isCharging = true
                                                ISkipActivityUtil.startIntent(context, MyChargingActivity::class.java, bundle)
                                                context.finish()
                                            }

                                            override fun onError(response: Response<ResObject<String>>?) {
                                                super.onError(response)
                                                ToastUtil.showToast(context, "网络错误")
                                            }
                                        })
                            }

                        }
                        ALI_PAY -> {
                            // Uses the same pay endpoint as the wallet route but with a different
                            // type, and returns a PayUrlBean instead of a plain string.
                            OkGo.post<ResObject<PayUrlBean>>(BuildConfig.DOMAIN_API + "pay")
                                    .tag(this@ChargingWayPopView)
                                    .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                    .params("money", chargingMsg.money)
                                    .params("type", "21")
                                    .params("deviceId", mac)
                                    .params("wxcode", "")
                                    .params("trade_type", "MWEB")
                                    .params("description", "充电支付")
                                    .execute(object : JsonCallback<ResObject<PayUrlBean>>() {
                                        override fun onSuccess(response: Response<ResObject<PayUrlBean>>) {
                                            // Kept in the application rather than in preferences
                                            // until onResume sees TRADE_SUCCESS and copies it
                                            // over.
                                            MyApplication.instance.cet = System.currentTimeMillis() + chargingMsg.time * 60 * 1000
                                            dismiss()
                                            backgroundAlpha(context, 1f)
                                            // Storing the reply is what gives the poll in onResume
                                            // an order number to check once the user comes back
                                            // from the pay URL.
                                            data.payData = response.body().data
                                            var uri = Uri.parse(response.body().data.payUrl)
                                            var intent = Intent(Intent.ACTION_VIEW, uri)
                                            // Opens payUrl with ACTION_VIEW; the activity stays
                                            // open so its next onResume can check the order.
                                            ContextCompat.startActivity(context, intent, null)
                                        }

                                        override fun onError(response: Response<ResObject<PayUrlBean>>?) {
                                            super.onError(response)
                                            ToastUtil.showToast(context, "网络错误")
                                        }
                                    })
                        }
                        WECHAT_PAY -> {
                            // Same flow as ALI_PAY, differing only in the type parameter, which is
                            // passed as an Int here.
                            OkGo.post<ResObject<PayUrlBean>>(BuildConfig.DOMAIN_API + "pay")
                                    .tag(this@ChargingWayPopView)
                                    .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                    .params("money", chargingMsg.money)
                                    .params("type", 11)
                                    .params("deviceId", mac)
                                    .params("wxcode", "")
                                    .params("trade_type", "MWEB")
                                    .params("description", "充电支付")
                                    .execute(object : JsonCallback<ResObject<PayUrlBean>>() {
                                        override fun onSuccess(response: Response<ResObject<PayUrlBean>>) {
                                            MyApplication.instance.cet = System.currentTimeMillis() + chargingMsg.time * 60 * 1000
                                            dismiss()
                                            backgroundAlpha(context, 1f)
                                            data.payData = response.body().data
                                            var uri = Uri.parse(response.body().data.payUrl)
                                            var intent = Intent(Intent.ACTION_VIEW, uri)
                                            ContextCompat.startActivity(context, intent, null)
                                        }

                                        override fun onError(response: Response<ResObject<PayUrlBean>>?) {
                                            super.onError(response)
                                            ToastUtil.showToast(context, "网络错误")
                                        }
                                    })
                        }
                        UNSELECT -> {
                            ToastUtil.showToast(context, "请选择一种支付方式")
                        }
                    }
                }
            })
            // Full width and content height; focusable and touchable so taps reach the route rows
            // and the pay button.
            setContentView(mView)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            setFocusable(true)
            setTouchable(true)
            // A fully transparent background, so the inflated layout draws its own look.
            val dw = ColorDrawable(0x00000000)
            setBackgroundDrawable(dw)
            // Dims the host window while the popup shows; the dismiss listener restores full
            // opacity.
            backgroundAlpha(context, 0.5f);
            setOnDismissListener {
                backgroundAlpha(context, 1f);
            }
        }

        /**
         * Changes the alpha of the whole activity window, not the popup's: 0.5 dims and 1
         * restores.
         */
        fun backgroundAlpha(context: Activity, bgAlpha: Float) {
            val lp = context.window.attributes
            lp.alpha = bgAlpha
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }
    }

    // Runs on every resume, including the first one and the one after returning from the pay URL.
    override fun onResume() {
        super.onResume()
        val handler1 = Handler()
        // Waits 500 ms, then asks pay_order for the status of payData.no.
        handler1.postDelayed({
            if (payData.no != "") {
                OkGo.get<ResObject<PayOrderDetailBean>>(BuildConfig.DOMAIN_API + "pay_order")
                        .tag(this)
                        .params("no", payData.no)
                        .execute(object : JsonCallback<ResObject<PayOrderDetailBean>>() {
                            override fun onSuccess(response: Response<ResObject<PayOrderDetailBean>>) {
                                // Only TRADE_SUCCESS moves on; every other status shows a toast
                                // and leaves the user here to retry.
                                when (response.body().data.tradeStatus) {
                                    "WAIT_BUYER_PAY" -> ToastUtil.showToast(this@ConfirmChargingActivity, "交易创建，等待买家付款")
                                    "TRADE_SUCCESS" -> {
                                        MyApplication.instance.paySuccess = true
                                        // A local delegate over the same key as the popup's cet,
                                        // so this assignment stores the end time computed when the
                                        // order was placed.
                                        var cet: Long by PreferenceUtil<Long>(this@ConfirmChargingActivity, "charging_end_time", 0L)
                                        cet = MyApplication.instance.cet
                                        MyApplication.instance.isCharging = true
                                        // Forwards the activity's own extras, unlike the wallet
                                        // route, which builds type, chargingTime and
                                        // chargingMoney.
                                        ISkipActivityUtil.startIntent(this@ConfirmChargingActivity, MyChargingActivity::class.java, bundle)
                                        finish()
                                    }
                                    "TRADE_CLOSED" -> ToastUtil.showToast(this@ConfirmChargingActivity, "未付款交易超时关闭，或支付完成后全额退款")
                                    "TRADE_FINISHED" -> ToastUtil.showToast(this@ConfirmChargingActivity, "交易结束，不可退款")
                                    else -> ToastUtil.showToast(this@ConfirmChargingActivity, "交易失败")
                                }
                            }

                            override fun onError(response: Response<ResObject<PayOrderDetailBean>>?) {
                                super.onError(response)
                                ToastUtil.showToast(this@ConfirmChargingActivity, "交易失败")
                            }
                        })
            }

        }, 500)

    }

    // paySuccess stays false unless a wallet reply or TRADE_SUCCESS set it. In that case the link
    // made here is dropped and the flags are reset, so the next visit scans again.
    override fun onDestroy() {
        super.onDestroy()
        if (!MyApplication.instance.paySuccess) {
            MyApplication.instance.bluetoothClient.disconnect(MyApplication.instance.deviceMAC)
            MyApplication.instance.connectType = ""
            MyApplication.instance.havelink = false
        }
    }
}
