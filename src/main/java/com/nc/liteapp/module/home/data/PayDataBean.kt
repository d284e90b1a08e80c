/*
 * Holds a payment's money and time, read by Gson from JSON.
 */
package com.nc.liteapp.module.home.data

import com.google.gson.annotations.SerializedName

data class PayDataBean(
    @SerializedName("money") var money: Double = 0.0,
    @SerializedName("time") var time: Int = 0
)
