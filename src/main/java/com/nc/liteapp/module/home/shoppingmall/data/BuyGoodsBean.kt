/*
 * Mutable colour and quantity pair mapped to JSON keys color and num, starting empty and zero.
 */
package com.nc.liteapp.module.home.shoppingmall.data

import com.google.gson.annotations.SerializedName

data class BuyGoodsBean(
        @SerializedName("color")
        var color: String = "",
        @SerializedName("num")
        var num: Int = 0
)
