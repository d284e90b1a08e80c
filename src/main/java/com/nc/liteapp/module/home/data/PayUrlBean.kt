package com.nc.liteapp.module.home.data

import com.google.gson.annotations.SerializedName

// 支付链接
data class PayUrlBean(
    @SerializedName("no") var no: String = "",
    @SerializedName("payUrl") var payUrl: String = ""
)
