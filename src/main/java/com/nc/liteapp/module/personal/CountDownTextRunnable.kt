package com.nc.liteapp.module.personal

import android.widget.TextView

import com.nc.liteapp.R

/**
 * Redraws the countdown label from the activity's remainingTime; touches a view, so it must run
 * on the UI thread.
 */
internal class CountDownTextRunnable(private val timer: MyDeviceActivity.CountDownTimer) :
    Runnable {

    override fun run() {
        val timerText = timer.activity.findViewById<TextView>(R.id.countdown_time)
        timerText.text = "倒计时" + timer.activity.formattime(timer.activity.remainingTime)
    }
}
