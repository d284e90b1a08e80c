/*
 * Holds the product details nested inside a delivery order, with JSON keys bound to properties by
 * Gson through @SerializedName.
 */
package com.nc.liteapp.module.home.shoppingmall.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a missing key gives an empty string or zero. goodPictures is one
 * string, and unitPrice is an Int while carriage is a Double.
 */
data class Good(
    @SerializedName("brand")
    val brand: String = "",
    @SerializedName("carriage")
    val carriage: Double = 0.0,
    @SerializedName("color")
    val color: String = "",
    @SerializedName("goodDetail")
    val goodDetail: String = "",
    @SerializedName("goodId")
    val goodId: Int = 0,
    @SerializedName("goodName")
    val goodName: String = "",
    @SerializedName("goodPictures")
    val goodPictures: String = "",
    @SerializedName("integral")
    val integral: Int = 0,
    @SerializedName("model")
    val model: String = "",
    @SerializedName("unitPrice")
    val unitPrice: Int = 0
)
