/*
 * Returns the device control screen to its off state. It clears the activity's switch and
 * zeroswitch flags, repaints the on/off panel and every massage option tile with the gray
 * background, and resets the otherMode, technique and model selection arrays. It touches views, so
 * it has to run on the UI thread.
 */
package com.nc.liteapp.module.personal

import android.widget.FrameLayout
import android.widget.LinearLayout

import com.nc.liteapp.R

internal class ResetControlsRunnable(private val timer: MyDeviceActivity.MyCountDownTimer) :
    Runnable {

    override fun run() {
        timer.activity.switch = false
        // The same corner_gray_bg drawable goes on the on/off panel and on each of the 17 massage
        // tiles below, 18 views in all.
        timer.activity.findViewById<LinearLayout>(R.id.chair_on_off)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        // massage_0ab is looked up as a FrameLayout while the other tiles are LinearLayouts, so
        // its findViewById type differs.
        timer.activity.findViewById<FrameLayout>(R.id.massage_0ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_hotab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_wheelab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_airab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_model_1ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_model_2ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_model_3ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_model_4ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_model_5ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_model_6ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_technique_1ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_technique_2ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_technique_3ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_technique_4ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_technique_5ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_technique_6ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        timer.activity.findViewById<LinearLayout>(R.id.massage_technique_7ab)
            .setBackgroundResource(R.drawable.corner_gray_bg)
        // The flag is cleared after the repaint, so it matches the massage_0ab tile that has just
        // turned gray.
        timer.activity.zeroswitch = false
        // Indices 0 to 5 reset all three arrays. Index 6 skips model, so otherMode and technique
        // need at least 7 entries, while model needs only 6 for this loop.
        for (i in 0..6) {
            if (i != 6) {
                timer.activity.otherMode[i] = false
                timer.activity.technique[i] = false
                timer.activity.model[i] = false
            } else {
                timer.activity.otherMode[i] = false
                timer.activity.technique[i] = false
            }
        }

    }
}
