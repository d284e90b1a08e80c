/*
 * Shows the result screen after a paid charging or massage session and then switches the stored
 * device on and off over Bluetooth through the client held in MyApplication. onCreate reads the
 * extras, fills the texts and either scans and connects through linkBluetooth or goes straight to
 * sending the on order. Both paths start a CountDownTimer thread and then send "massage-usbonab".
 * The thread waits usingTime minutes and posts "massage-usboffab" back through mHandler. usingTime
 * is set before either path starts the timer.
 */
package com.nc.liteapp.module.home.batterycharging

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.beacon.Beacon
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.inuker.bluetooth.library.utils.BluetoothLog
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.personal.MyDeviceActivity
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.SharePopupView

import kotlinx.android.synthetic.main.activity_success_charge.*

import java.util.UUID

/**
 * 充电成功界面
 */
class SuccessChargeActivity : BaseActivity() {
    /**
     * Session length in minutes, read later by CountDownTimer on its worker thread.
     */
    var usingTime=0L
    /**
     * Created on the thread that builds the activity (the main thread), so runnables posted from
     * CountDownTimer run there.
     */
    private val mHandler=Handler();
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_charge)

        // The !! throws if the activity starts with no extras. A missing key gives a null type,
        // which matches neither branch of the when below, or 0 for the numbers.
        val type = intent.extras!!.getString("type")
        val chargingTime= intent.extras!!.getLong("chargingTime")
        val chargingMoney = intent.extras!!.getDouble("chargingMoney")
        // chargingTime is in minutes: whole hours show as hours, e.g. 120 gives "充电2小时", and
        // any other time in minutes, e.g. 90 gives "充电90分钟".
        have_charging_time.text = "充电" + if (chargingTime % 60 == 0L) "${chargingTime / 60}小时" else "${chargingTime}分钟"
        // toInt drops the fraction, e.g. 12.8 gives "12", which is shown both as the amount paid
        // and as the credit gained.
        val gainCredit = (chargingMoney).toInt().toString()

        have_charging_money.text = "成功支付" + gainCredit + "元，获得" + gainCredit + "积分"
        usingTime=chargingTime

        share_btn.setOnClickListener {
            SharePopupView(this).showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }
        turn_to_top.setOnClickListener {
            finish()
            ISkipActivityUtil.startIntent(this, MyDeviceActivity::class.java)
        }
        // Any other type keeps the layout's own title and label texts.
        when(type){
            "charging"->{
                top_title_tv.text="充电成功"
                time_info.text="充电时间"
            }
            "massage"->{
                top_title_tv.text="按摩成功"
                time_info.text="按摩时间"
            }
        }

        top_back_iv.setOnClickListener { finish() }


        // Once havelink is set, later visits skip scanning and send the start order straight away;
        // a first visit sends it once the charger is linked.
        if(!MyApplication.instance.havelink){
            linkBluetooth()
        }else{
            Thread(CountDownTimer()).start()
            sendOrder("massage-usbonab", MyApplication.instance.deviceMAC, MyApplication.instance.serviceUUID, MyApplication.instance.characterUUID)
        }
    }

    fun linkBluetooth(){
        if(!MyApplication.instance.bluetoothClient.isBluetoothOpened){  //判断蓝牙是否开启
            MyApplication.instance.bluetoothClient.openBluetooth()
        }
        // The scan runs in phases: 3 BLE scans of 3 s, then 5 s classic, then 2 s BLE, 16 s in
        // all.
        val request = SearchRequest.Builder()
            .searchBluetoothLeDevice(3000, 3) // 先扫BLE设备3次，每次3s
            .searchBluetoothClassicDevice(5000) // 再扫经典蓝牙5s
            .searchBluetoothLeDevice(2000) // 再扫BLE设备2s
            .build()
        MyApplication.instance.bluetoothClient.search(request,object:SearchResponse{
            override fun onSearchStopped() {
            }
            override fun onSearchCanceled() {
            }
            override fun onSearchStarted() {
            }

            override fun onDeviceFounded(device: SearchResult) {
                // The parsed beacon is only used for the log line below.
                val beacon = Beacon(device.scanRecord)
                BluetoothLog.v(String.format("beacon for %s\n%s", device.address, beacon.toString()))
                // Only the stored charger is linked; the search stops there.
                if (device.address != MyApplication.instance.deviceMAC) return
                // Stopping here ends the remaining scan phases, so further hits for the same
                // address do not start another connect.
                MyApplication.instance.bluetoothClient.stopSearch()
                MyApplication.instance.bluetoothClient.connect(
                    device.address,
                    object : BleConnectResponse {
                        override fun onResponse(code: Int, data: BleGattProfile?) {
                            // Other codes are ignored and show no message.
                            if (code == REQUEST_SUCCESS) {
                                ToastUtil.showToast(this@SuccessChargeActivity,"连接成功")
                                // Set before sending so that later visits to this screen take the
                                // direct branch in onCreate.
                                MyApplication.instance.havelink=true
                                Thread(CountDownTimer()).start()
                                sendOrder("massage-usbonab", MyApplication.instance.deviceMAC, MyApplication.instance.serviceUUID, MyApplication.instance.characterUUID)
                            }
                        }
                    }
                )
            }

        })
    }
    /**
     * Splits by character count: "massage-usbonab" (15 characters) goes in one write, while a
     * 25-character order goes as characters 0–19 and then 20–24. The tail keeps every remaining
     * character, however many there are. The write callbacks are empty, so results are not
     * checked.
     */
    fun sendOrder(order: String, MAC: String, serviceUUID: UUID, characterUUID: UUID) {
        // Shows the raw order text as a toast before writing.
        ToastUtil.showToast(this,order)
        if(order.length>20){
            val head=order.substring(0,20)
            MyApplication.instance.bluetoothClient.write(
                MAC,
                serviceUUID,
                characterUUID,
                head.toByteArray(),
                BleWriteResponse {}
            )
            val tail=order.substring(20,order.length)
            MyApplication.instance.bluetoothClient.write(
                MAC,
                serviceUUID,
                characterUUID,
                tail.toByteArray(),
                BleWriteResponse {}
            )
        }else{
            MyApplication.instance.bluetoothClient.write(
                MAC,
                serviceUUID,
                characterUUID,
                order.toByteArray(),
                BleWriteResponse {

                }
            )
        }

    }
    /**
     * A plain Runnable, unrelated to android.os.CountDownTimer. As an inner class it reads
     * usingTime and mHandler from the activity.
     */
    inner class CountDownTimer : Runnable {
        override fun run() {
            try {
                // For example, usingTime 90 gives 90 × 60 × 1000 = 5,400,000 ms. An interrupt ends
                // the wait early, and the off order is still sent.
                Thread.sleep((usingTime * 60 * 1000))
            } catch (e: InterruptedException) {
            }
            // Sends the off order on the handler's main thread instead of this worker thread, so
            // the toast in sendOrder runs there.
            mHandler.post(object :Runnable{
                override fun run() {
                    Log.e("end","结束充电")
                    sendOrder(
                        "massage-usboffab",
                        MyApplication.instance.deviceMAC,
                        MyApplication.instance.serviceUUID,
                        MyApplication.instance.characterUUID
                    )
                }

            })

        }
    }
}
