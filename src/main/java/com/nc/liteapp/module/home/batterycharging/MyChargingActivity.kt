/*
 * Runs the charging countdown screen. onResume reads the stored end time, sends the on order over
 * Bluetooth and starts a background thread that posts the remaining time to the UI once a second.
 * When time runs out, the thread posts the off order, clears MyApplication's isCharging flag and
 * finishes. remainingTime is shared: the main thread sets it in onResume and the countdown thread
 * decrements it.
 */
package com.nc.liteapp.module.home.batterycharging

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.utils.PreferenceUtil

import java.util.UUID

class MyChargingActivity : BaseActivity() {
    /**
     * Milliseconds left, computed as the stored end time minus the current time.
     */
    var remainingTime: Long = 0
    /** The countdown thread; one at a time decrements remainingTime. */
    private var countDown: Thread? = null
    /**
     * Created on the main thread, so posts through it run UI work there.
     */
    private val mHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycharging)
        Glide.with(this).load(R.drawable.electric_animate).into(findViewById<ImageView>(R.id.charging_iv))
        findViewById<ImageView>(R.id.top_back_iv).setOnClickListener {
            finish()
        }
        val view: TextView = findViewById(R.id.top_title_tv)
        view.text = "充电中"
    }

    override fun onResume() {
        super.onResume()
        // With no stored end time the default 0 makes remainingTime negative, so the off order is
        // sent and the screen finishes at once.
        val cet: Number by PreferenceUtil(this, "charging_end_time", 0L)
        remainingTime = cet.toLong() - System.currentTimeMillis()
        // The thread that decrements remainingTime is started only while none runs; a later
        // onResume only resets remainingTime.
        if (countDown?.isAlive != true) countDown = Thread(CountDownTimer()).apply { start() }
        // The on order is sent on every resume to the device MAC and the service and
        // characteristic UUIDs held in MyApplication.
        sendOrder("massage-usbonab" , MyApplication.instance.deviceMAC, MyApplication.instance.serviceUUID, MyApplication.instance.characterUUID)
    }

    inner class CountDownTimer : Runnable {
        override fun run() {
            while (remainingTime > 0) {
                // remainingTime drops before it is shown, so the first display is already one
                // second under the remaining time.
                remainingTime -= 1000
                // Views may only be touched on the main thread, so each update is posted through
                // mHandler.
                mHandler.post {
                    val view: TextView = findViewById(R.id.charging_tv)
                    view.text = "倒计时" + formattime(remainingTime)
                }
                try {
                    // An interrupt is caught and ignored, so the loop keeps counting until
                    // remainingTime reaches 0 or below.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
            }

            mHandler.post {
                Log.e("end", "结束充电")
                sendOrder("massage-usboffab", MyApplication.instance.deviceMAC, MyApplication.instance.serviceUUID, MyApplication.instance.characterUUID)
                MyApplication.instance.isCharging = false
                finish()
            }
        }

    }

    /**
     * Example: 125000 ms gives min "2" → "02" and second 5 → "05", so "02:05". Minutes are not
     * capped at 59. Values under one second, negative ones included, show "00:00".
     */
    fun formattime(time: Long): String {
        var min = (time / 60000).toString()
        min = "" + min
        var second = (time % 60000 / 1000).toString()
        second = "" + second
        if (min.length < 2) {
            min = "0$min"
        }
        if (second.length < 2) {
            second = "0$second"
        }
        return "$min:$second"
    }

    /**
     * Orders up to 20 characters go in one write; "massage-usbonab" (15) and "massage-usboffab"
     * (16) both fit. Write response codes are not inspected.
     */
    fun sendOrder(order: String, MAC: String, serviceUUID: UUID, characterUUID: UUID) {
        if (order.length > 20) {
            // 超过20个字符的指令分两段发送
            var head = order.substring(0, 20)
            MyApplication.instance.bluetoothClient.write(MAC, serviceUUID, characterUUID, head.toByteArray(), object : BleWriteResponse {
                override fun onResponse(code: Int) {
                }
            })
            val tail = order.substring(20, order.length)
            MyApplication.instance.bluetoothClient.write(MAC, serviceUUID, characterUUID, tail.toByteArray(), object : BleWriteResponse {
                override fun onResponse(code: Int) {
                }
            })

        } else {
            MyApplication.instance.bluetoothClient.write(MAC, serviceUUID, characterUUID, order.toByteArray(), object : BleWriteResponse {
                override fun onResponse(code: Int) {
                }
            })
        }
    }

}
