/*
 * Shows four fixed massage packages in a two-column grid, links the Bluetooth chair whose MAC came
 * in the intent, and takes payment for the chosen package through a popup. The adapter reports the
 * chosen package through mHandler into massageMsg. The start button needs Bluetooth on and then
 * either an existing link or a scan-and-connect before ChargingWayPopView opens. Wallet payment
 * finishes at once. Ali and WeChat payment hand a PayUrlBean back into payData, open its URL, and
 * leave onResume to poll "pay_order" for the result. Shared state lives on MyApplication.instance
 * (havelink, paySuccess, deviceMAC, cet, connectType), and onDestroy clears the link unless
 * payment succeeded.
 */
package com.nc.liteapp.module.home.massage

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
import com.nc.liteapp.module.personal.MyDeviceActivity
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.DialogUtil
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.PreferenceUtil
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.BtnMassageAdapter

import kotlinx.android.synthetic.main.activity_massage.*

class ChoosePackagesActivity : BaseActivity() {

    // The package the user picked. Only mHandler sets it, and the start flow reads it with !!, so
    // a package must have been chosen before a popup opens.
    lateinit var massageMsg: PayDataBean
    // Replaced by the Ali or WeChat order response in the popup, and read by onResume, which sends
    // the order query only when its no differs from the empty string.
    var payData: PayUrlBean = PayUrlBean()
    // Passed to BtnMassageAdapter as the only path by which a selection reaches this activity; the
    // cast throws ClassCastException if a message carries any obj other than a PayDataBean.
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            massageMsg = msg.obj as PayDataBean
        }
    }
    // Read from the intent and compared by exact string equality with scan results, so its case
    // and separator format must match what the scanner reports.
    var MAC = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_massage)
        // Throws a NullPointerException when the activity is started without extras.
        MAC = intent.extras!!.getString("MAC")
        initPayAccountView(this,MAC)
        top_title_tv.text = "确认按摩"
        top_back_iv.setOnClickListener{
            finish()
        }

    }

    // Must run after setContentView, because the synthetic view references (massage_recyclerview,
    // start_massage) resolve against the inflated layout.
    fun initPayAccountView(context: Context, MAC: String) {
        val list = arrayListOf<PayDataBean>()
        val data1 = PayDataBean()
        val data2 = PayDataBean()
        val data3 = PayDataBean()
        val data4 = PayDataBean()

        // time is in minutes: the popup turns it into an end time with time * 60 * 1000.
        data1.money = 10.0
        data1.time = 10
        data2.money = 20.0
        data2.time = 20
        data3.money = 30.0
        data3.time = 30
        data4.money = 60.0
        data4.time = 60


        list.add(data1)
        list.add(data2)
        list.add(data3)
        list.add(data4)
        // A span of 2 puts the four packages in two rows of two.
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.isAutoMeasureEnabled = true
        massage_recyclerview.layoutManager = layoutManager
        massage_recyclerview.isNestedScrollingEnabled = false
        // The click lambda is empty; selection reaches the activity only through mHandler.
        val adapter = BtnMassageAdapter(context, R.layout.item_massage_radio, list, layoutManager, mHandler) { v, item, pos ->

        }
        massage_recyclerview.adapter = adapter
        // Gives the grid outer margins of 16dp and inner gaps of 8dp. For example, position 0
        // (top-left) gets 16 left, 16 top, 8 right, 8 bottom, while position 3 (bottom-right) gets
        // 8 left, 8 top, 16 right, 8 bottom. Positions above 3 get no offset.
        massage_recyclerview.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                val position = parent.getChildLayoutPosition(view)
                when (position) {
                    0 ->
                        outRect.set(convertDpToPixel(16), convertDpToPixel(16), convertDpToPixel(8), convertDpToPixel(8))
                    1 ->
                        outRect.set(convertDpToPixel(8), convertDpToPixel(16), convertDpToPixel(16), convertDpToPixel(8))
                    2 ->
                        outRect.set(convertDpToPixel(16), convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(8))
                    3 ->
                        outRect.set(convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(16), convertDpToPixel(8))
                    else -> {
                    }
                }
            }

        })
        start_massage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The order of checks is Bluetooth switched on, then an existing link, then a
                // fresh scan and connect.
                if (!MyApplication.instance.bluetoothClient.isBluetoothOpened) {
                    //蓝牙未开启
                    DialogUtil.showBluetoothDialog(this@ChoosePackagesActivity)
                } else {
                    // Set true only after a successful connect below, and cleared in onDestroy
                    // when nothing was paid, so a second tap skips the scan.
                    if (MyApplication.instance.havelink) {
                        val mPopupWindow = ChargingWayPopView(this@ChoosePackagesActivity, this@ChoosePackagesActivity, massageMsg!!, MAC)
                        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                    } else {
                        //开始连接
                        var dialog = DialogUtil.showLoadingDialog(this@ChoosePackagesActivity)
                        // Scans for BLE devices for 3000 ms, three times over, as set by the
                        // builder's duration and times arguments.
                        val request = SearchRequest.Builder()
                                .searchBluetoothLeDevice(3000, 3).build()

                        MyApplication.instance.bluetoothClient.search(request, object : SearchResponse {
                            override fun onSearchStopped() {
                                // The search ran out without finding the chair.
                                dialog.dismiss()
                            }

                            override fun onSearchCanceled() {
                            }

                            override fun onSearchStarted() {
                            }

                            override fun onDeviceFounded(device: SearchResult) {
                                // The parsed beacon is used only for the log line.
                                val beacon = Beacon(device.scanRecord)
                                BluetoothLog.v(String.format("beacon for %s\n%s", device.address, beacon.toString()))
                                if (device.address == MAC) {
                                    // Kept on the application so onDestroy can disconnect the same
                                    // address later.
                                    MyApplication.instance.deviceMAC = device.address
                                    // Stopped on a match, so a later report of the chair connects no more.
                                    MyApplication.instance.bluetoothClient.stopSearch()
                                    MyApplication.instance.bluetoothClient.connect(MAC, object : BleConnectResponse {
                                        override fun onResponse(code: Int, data: BleGattProfile?) {
                                            // The dialog closes whatever the result code; on
                                            // failure no popup and no message appear.
                                            dialog.dismiss()
                                            if (code == REQUEST_SUCCESS) {
                                                MyApplication.instance.havelink = true;
                                                // view is the start button captured from onClick, so
                                                // the popup anchors to the bottom of the same window
                                                // as on the direct path.
                                                val mPopupWindow = ChargingWayPopView(this@ChoosePackagesActivity, this@ChoosePackagesActivity, massageMsg!!, MAC)
                                                mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                                            }
                                        }

                                    })

                                }

                            }
                        })
                    }

                }

            }
        })


    }

    //dip转像素
    private fun convertDpToPixel(dp: Int): Int {
        // For example, at density 2.0, 16dp gives 32px; at density 1.5, 8dp gives 12.0, and toInt
        // truncates toward zero.
        val metrics = resources.displayMetrics
        val px = dp * (metrics.density)
        return px.toInt()
    }

    // Runs on first display and again when the user comes back from the payment page opened by the
    // popup, which is when the order status is checked.
    override fun onResume() {
        super.onResume()
        // Posts 500 ms later on the main thread's Handler, so the query starts after the activity
        // has resumed.
        Handler().postDelayed({
            val no = payData.no
            if (no != "") {
                OkGo.get<ResObject<PayOrderDetailBean>>(BuildConfig.DOMAIN_API + "pay_order")
                        .tag(this)
                        .params("no", payData.no)
                        .execute(object : JsonCallback<ResObject<PayOrderDetailBean>>() {
                            override fun onSuccess(response: Response<ResObject<PayOrderDetailBean>>) {
                                // Only the four listed statuses react; any other status does
                                // nothing.
                                val tradestatus = response.body().data.tradeStatus
                                when (tradestatus) {
                                    "WAIT_BUYER_PAY" -> ToastUtil.showToast(this@ChoosePackagesActivity, "交易创建，等待买家付款")
                                    "TRADE_SUCCESS" -> {
                                        // paySuccess keeps onDestroy from disconnecting the chair,
                                        // and connectType tells later screens what the session is
                                        // for.
                                        MyApplication.instance.paySuccess = true
                                        MyApplication.instance.connectType = "按摩"
                                        // A delegated preference property, so assigning cet writes
                                        // "massage_end_time" to storage. The value is the end time
                                        // the popup stored when the order was created.
                                        var cet by PreferenceUtil(this@ChoosePackagesActivity, "massage_end_time", 0L)
                                        cet = MyApplication.instance.cet
                                        ISkipActivityUtil.startIntent(this@ChoosePackagesActivity, MyDeviceActivity::class.java)
                                        finish()
                                    }
                                    "TRADE_CLOSED" -> ToastUtil.showToast(this@ChoosePackagesActivity, "未付款交易超时关闭，或支付完成后全额退款")
                                    "TRADE_FINISHED" -> ToastUtil.showToast(this@ChoosePackagesActivity, "交易结束，不可退款")
                                }
                            }

                            // Only the base error handling runs; the user sees no message here.
                            override fun onError(response: Response<ResObject<PayOrderDetailBean>>?) {
                                super.onError(response)
                            }
                        })
            }
        }, 500)
    }


    override fun onDestroy() {
        super.onDestroy()
        // After a successful payment the connection stays open for MyDeviceActivity; otherwise it
        // and the shared link flags are reset.
        if (!MyApplication.instance.paySuccess) {
            MyApplication.instance.bluetoothClient.disconnect(MyApplication.instance.deviceMAC)
            MyApplication.instance.connectType = ""
            MyApplication.instance.havelink = false
        }

    }

    // data and context are the same activity in both calls here: data receives payData, and
    // context supplies the window, the inflater and the finish call.
    class ChargingWayPopView(data: ChoosePackagesActivity, context: Activity, chargingMsg: PayDataBean, MAC: String) : PopupWindow(context) {
        private var mView: View? = null
        /**
         * These constants are the values of selectWay that the pay button's when branches on;
         * UNSELECT means no method is chosen yet.
         */
        val UNSELECT = -1
        var WALLET_PAY = 0
            private set
        val ALI_PAY = 1
        val WECHAT_PAY = 2
        /**
         * Uses the same preference key as onResume, so wallet payment and confirmed online payment
         * write the same stored end time.
         */
        var cet by PreferenceUtil(context, "massage_end_time", 0L)

        private fun initView(data: ChoosePackagesActivity, context: Activity, chargingMsg: PayDataBean, MAC: String) {
            // A local captured by the three row listeners and the pay button; it starts as
            // UNSELECT, so pressing pay before choosing only shows a toast.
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

            // Each row sets selectWay and updates all three icons so that only one ever shows as
            // selected.
            selectWallet.setOnClickListener {
                selectWay = WALLET_PAY
                selectWalletIcon.setImageResource(R.mipmap.select_pay)
                selectAliIcon.setImageResource(R.mipmap.unselect_pay)
                selectWechatIcon.setImageResource(R.mipmap.unselect_pay)
            }
            selectAli.setOnClickListener {
                selectWay = ALI_PAY
                selectWalletIcon.setImageResource(R.mipmap.unselect_pay)
                selectAliIcon.setImageResource(R.mipmap.select_pay)
                selectWechatIcon.setImageResource(R.mipmap.unselect_pay)
            }
            selectWechat.setOnClickListener {
                selectWay = WECHAT_PAY
                selectWalletIcon.setImageResource(R.mipmap.unselect_pay)
                selectAliIcon.setImageResource(R.mipmap.unselect_pay)
                selectWechatIcon.setImageResource(R.mipmap.select_pay)
            }
            payChargingBtn.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("type", "massage")
                bundle.putInt("chargingTime", chargingMsg.time)
                bundle.putDouble("chargingMoney", chargingMsg.money)
                bundle.putString("MAC", MAC)
                when (selectWay) {
                    WALLET_PAY -> {
                        // The balance check uses the cached userInfoBean.money, without asking the
                        // server first.
                        if (MyApplication.instance.userInfoBean.money < chargingMsg.money) {
                            ToastUtil.showToast(context, "钱包余额不足")
                        } else {

                        OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "pay")
                                .tag(this)
                                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                .params("money", chargingMsg.money)
                                .params("type", "00")        //00:余额支付
                                .params("deviceId", MAC)
                                .params("wxcode", "")
                                .params("trade_type", "MWEB")
                                .params("description", "按摩支付")
                                .execute(object : JsonCallback<ResObject<String>>() {

                                    override fun onSuccess(response: Response<ResObject<String>>) {
                                        MyApplication.instance.paySuccess = true
                                        MyApplication.instance.connectType = "按摩"
                                        // For example, a 30-minute package gives 30 * 60 * 1000 =
                                        // 1,800,000 ms past now. Even 60 minutes (3,600,000) stays
                                        // well within Int range before the Long addition.
                                        cet = System.currentTimeMillis() + chargingMsg.time * 60 * 1000
                                        // dismiss fires the dismiss listener, which restores the
                                        // activity window alpha.
                                        dismiss()
                                        ISkipActivityUtil.startIntent(context, MyDeviceActivity::class.java)
                                        // Finishing the activity runs onDestroy with paySuccess
                                        // already true, so the chair stays connected.
                                        context.finish();


                                    }

                                    override fun onError(response: Response<ResObject<String>>?) {
                                        super.onError(response)
                                        ToastUtil.showToast(context, "网络错误")
                                    }
                                })
                        }
                    }
                    ALI_PAY -> {
                        OkGo.post<ResObject<PayUrlBean>>(BuildConfig.DOMAIN_API + "pay")
                                .tag(this)
                                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                .params("money", chargingMsg.money)
                                .params("type", "21")        //21:阿里H5支付
                                .params("deviceId", MAC)
                                .params("wxcode", "")
                                .params("trade_type", "MWEB")
                                .params("description", "按摩支付")
                                .execute(object : JsonCallback<ResObject<PayUrlBean>>() {

                                    override fun onSuccess(response: Response<ResObject<PayUrlBean>>) {
                                        // Stores the end time in memory only, counted from order
                                        // creation. onResume copies it to the preference after the
                                        // server reports TRADE_SUCCESS.
                                        MyApplication.instance.cet = System.currentTimeMillis() + chargingMsg.time * 60 * 1000
                                        dismiss()
                                        backgroundAlpha(context, 1.0f)
                                        // Hands the order back to the activity so onResume can
                                        // query it by no.
                                        data.payData = response.body().data
                                        val uri = Uri.parse(response.body().data.payUrl)
                                        val intent = Intent(Intent.ACTION_VIEW, uri)
                                        // Opens the payment URL in an external viewer; returning
                                        // from it triggers the activity's onResume poll.
                                        ContextCompat.startActivity(context, intent, null)

                                    }

                                    override fun onError(response: Response<ResObject<PayUrlBean>>?) {
                                        super.onError(response)
                                        ToastUtil.showToast(context, "网络错误")
                                    }
                                })
                    }
                    // Follows the same flow as the Ali branch, differing only in the type code
                    // sent.
                    WECHAT_PAY -> {
                        OkGo.post<ResObject<PayUrlBean>>(BuildConfig.DOMAIN_API + "pay")
                                .tag(this)
                                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                .params("money", chargingMsg.money)
                                .params("type", "11")
                                .params("deviceId", MAC)
                                .params("wxcode", "")
                                .params("trade_type", "MWEB")
                                .params("description", "按摩支付")
                                .execute(object : JsonCallback<ResObject<PayUrlBean>>() {
                                    override fun onSuccess(response: Response<ResObject<PayUrlBean>>) {
                                        MyApplication.instance.cet = System.currentTimeMillis() + chargingMsg.time * 60 * 1000
                                        dismiss()
                                        backgroundAlpha(context, 1.0f)
                                        data.payData = response.body().data
                                        val uri = Uri.parse(response.body().data.payUrl)
                                        val intent = Intent(Intent.ACTION_VIEW, uri)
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

            // These settings size the popup to full width and content height. isFocusable lets it
            // take key and touch focus so that back closes it.
            this.contentView = mView
            this.width = WindowManager.LayoutParams.MATCH_PARENT
            this.height = WindowManager.LayoutParams.WRAP_CONTENT
            this.isFocusable = true
            this.isTouchable = true
            // A transparent, non-null background, which PopupWindow uses to handle outside touches
            // and dismissal.
            val dw = ColorDrawable(0x00000000)
            this.setBackgroundDrawable(dw)
            // Dims the activity while the popup is shown; the dismiss listener below sets alpha
            // back to 1.0.
            backgroundAlpha(context, 0.5f)
            this.setOnDismissListener {
                //设置背景颜色变亮
                backgroundAlpha(context, 1.0f)
            }
        }

        /**
         * Changes the whole activity window's alpha, for example 0.5 to half-fade it behind the
         * popup. Reassigning window.attributes applies the edited copy.
         */
        fun backgroundAlpha(context: Activity, bgAlpha: Float) {
            val lp = context.window.attributes
            lp.alpha = bgAlpha
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }

        /**
         * This init block comes after the property initializers, so the pay constants and cet
         * already hold their values when initView runs.
         */
        init {
            initView(data, context, chargingMsg, MAC)
        }
    }
}
