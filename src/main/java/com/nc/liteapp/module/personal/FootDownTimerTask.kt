/*
 * Keeps sending angleOrder[4] to the device at MAC with the activity's service and characteristic
 * UUIDs on every run, until the activity's shared status flag turns true.
 */
package com.nc.liteapp.module.personal

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

class FootDownTimerTask(
    private val listener: MyDeviceActivity.BtnTouchListener,
    private val timer: Ref.ObjectRef<Timer>
) : TimerTask() {
    override fun run() {
        val status = listener.activity.status
        // Once status is set, stop repeating and reset it; otherwise resend the order
        if (status) {
            // Cancelling through the Ref stops the Timer itself, so no further runs happen.
            timer.element.cancel()
            listener.activity.status = false
        } else {
            if (!status) {
                listener.activity.sendOrder(
                    listener.activity.angleOrder[4],
                    listener.activity.MAC,
                    listener.activity.serviceUUID,
                    listener.activity.characterUUID
                )
            }
        }
    }
}
