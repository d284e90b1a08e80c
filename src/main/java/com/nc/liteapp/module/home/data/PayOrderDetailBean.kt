/*
 * Holds one payment order's details, filled by Gson from JSON keys of the same names; amounts and
 * gmt times stay as strings, while createTime is a Long.
 */
package com.nc.liteapp.module.home.data

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-arg constructor and missing keys keep
 * empty strings or zero.
 */
data class PayOrderDetailBean(
    @SerializedName("body") var body: String = "",
    @SerializedName("createTime") var createTime: Long = 0L,
    @SerializedName("gmtClose") var gmtClose: String = "",
    @SerializedName("gmtCreate") var gmtCreate: String = "",
    @SerializedName("gmtPayment") var gmtPayment: String = "",
    @SerializedName("gmtRefund") var gmtRefund: String = "",
    @SerializedName("outTradeNo") var outTradeNo: String = "",
    @SerializedName("payOrderId") var payOrderId: Int = 0,
    @SerializedName("receiptAmount") var receiptAmount: String = "",
    @SerializedName("totalAmount") var totalAmount: String = "",
    @SerializedName("tradeNo") var tradeNo: String = "",
    @SerializedName("tradeStatus") var tradeStatus: String = "",
    @SerializedName("userId") var userId: Int = 0
)
