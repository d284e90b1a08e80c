/*
 * Shows a splash layout, then opens NavigationActivity after about SLEEP_TIME milliseconds.
 * onResume posts a Runnable on the handler, the Runnable sends MSG_LAUNCH back through the same
 * handler, and handleMessage starts NavigationActivity and finishes the splash.
 */
package com.nc.liteapp.module.navigation

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v7.app.AppCompatActivity
import com.nc.liteapp.R
import com.nc.liteapp.utils.UIHandler

class SplashActivity : AppCompatActivity() {
    companion object {
        var SLEEP_TIME = 3000
            private set
        val MSG_LAUNCH = 0
    }

    private val mHandler = SplashHandle(this)
    val runnable = Runnable {
        val m = mHandler.obtainMessage(MSG_LAUNCH)
        mHandler.sendMessage(m)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }


    override fun onResume() {
        super.onResume()
        val beginTime = System.currentTimeMillis()
        // Taken right after beginTime, so costTime is about 0 and leftTime about 3000 ms; a
        // negative leftTime would become a delay of 0.
        val costTime = System.currentTimeMillis() - beginTime
        val leftTime = SLEEP_TIME - costTime
        mHandler.postDelayed(runnable, if (leftTime > 0) leftTime else 0)
    }

    private class SplashHandle(activity: SplashActivity) : UIHandler<SplashActivity>(activity) {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            val activity = ref?.get()

            // ref comes from UIHandler; if it yields no activity, or one already finishing,
            // nothing is launched.
            if (activity == null || activity.isFinishing) {
                return
            }

            when (msg?.what) {
                MSG_LAUNCH -> {
                    activity.startActivity(Intent(activity, NavigationActivity::class.java))
                    activity.finish()
                }
            }
        }
    }

}
