/*
 * Models one order-list entry as Gson reads it from JSON, with a nested Good and ReceivingAddress
 * beside flat numeric, timestamp and string fields, all exposed as read-only properties.
 */
package com.nc.liteapp.module.personal.userinfo.data

import com.google.gson.annotations.SerializedName
import com.nc.liteapp.module.home.shoppingmall.data.ReceivingAddress

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for absent keys: zero for numbers, empty strings, and fresh Good and ReceivingAddress
 * objects. Because orderNo is a Long, order numbers above the Int range still parse.
 */
data class MyOrderListItemBean(
    @SerializedName("consumeIntegral")
    val consumeIntegral: Int = 0,
    @SerializedName("createTime")
    val createTime: Long = 0,
    @SerializedName("completeTime")
    val completeTime: Long = 0,
    @SerializedName("consumeMoney")
    val consumeMoney: Double = 0.0,
    @SerializedName("deliveryTime")
    val deliveryTime: Long = 0,
    @SerializedName("good")
    val good: Good = Good(),
    @SerializedName("goodIds")
    val goodIds: String = "",
    @SerializedName("goodType")
    val goodType: String = "",
    @SerializedName("orderForGoodsId")
    val orderForGoodsId: Int = 0,
    @SerializedName("orderNo")
    val orderNo: Long = 0,
    @SerializedName("orderNums")
    val orderNums: String = "",
    @SerializedName("receivingAddress")
    val receivingAddress: ReceivingAddress = ReceivingAddress(),
    @SerializedName("receivingAddressId")
    val receivingAddressId: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("userId")
    val userId: Int = 0
)
