/*
 * Ends a session when the countdown runs out: disconnects Bluetooth from the stored device MAC,
 * clears the connection type and the link flag, and shows an end message.
 */
package com.nc.liteapp.module.personal

import android.widget.TextView

import com.nc.liteapp.MyApplication
import com.nc.liteapp.R

internal class CountDownEndRunnable(private val timer: MyDeviceActivity.CountDownTimer) :
    Runnable {

    override fun run() {
        MyApplication.instance.bluetoothClient.disconnect(MyApplication.instance.deviceMAC)
        MyApplication.instance.connectType = ""
        MyApplication.instance.havelink = false
        val timerText = timer.activity.findViewById<TextView>(R.id.countdown_time)
        timerText.text = "本次使用结束"
    }
}
