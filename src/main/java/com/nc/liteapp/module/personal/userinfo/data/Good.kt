/*
 * Holds one product record that Gson fills from the matching JSON keys, with each property
 * defaulting to an empty string or zero when its key is absent.
 */
package com.nc.liteapp.module.personal.userinfo.data

import com.google.gson.annotations.SerializedName

/**
 * Only carriage is a Double, so a fractional value such as 9.5 parses there, while unitPrice or
 * integral would reject it.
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
