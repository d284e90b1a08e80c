/*
 * Holds one goods item's details read from JSON by Gson, with each property mapped to the key of
 * the same name. The Kotlin defaults of zero or empty string let it be built with no arguments.
 */
package com.nc.liteapp.module.home.shoppingmall.data

import com.google.gson.annotations.SerializedName

data class AgentGoodsDetailsBean(
        @SerializedName("carriage")
        val carriage: Double = 0.0,
        @SerializedName("color")
        val color: String = "",
        @SerializedName("goodId")
        val goodId: Int = 0,
        @SerializedName("goodName")
        val goodName: String = "",
        @SerializedName("goodPictures")
        val goodPictures: String = "",
        @SerializedName("integral")
        val integral: Int = 0
)
