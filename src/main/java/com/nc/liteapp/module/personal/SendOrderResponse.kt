/*
 * Write callback for Bluetooth orders that ignores every result code.
 */
package com.nc.liteapp.module.personal

import com.inuker.bluetooth.library.connect.response.BleWriteResponse

internal object SendOrderResponse : BleWriteResponse {
    override fun onResponse(code: Int) {
    }
}
