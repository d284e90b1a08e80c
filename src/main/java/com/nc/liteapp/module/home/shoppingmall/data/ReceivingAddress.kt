package com.nc.liteapp.module.home.shoppingmall.data

import com.google.gson.annotations.SerializedName

/**
 * 收货地址 - 数据模型
 */
data class ReceivingAddress(
    @SerializedName("addressDeatail") val addressDeatail: String = "",
    @SerializedName("defaultAddress") val defaultAddress: Int = 0,
    @SerializedName("phone") val phone: String = "",
    @SerializedName("receivingAddressId") val receivingAddressId: Int = 0,
    @SerializedName("receivingPeople") val receivingPeople: String = "",
    @SerializedName("userId") val userId: Int = 0
)
