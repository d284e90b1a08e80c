package com.nc.liteapp.module.personal.userinfo.data

import com.google.gson.annotations.SerializedName

/**
 * 历史商品
 */
data class MyCollectingGoodsBean(
    @SerializedName("name")
    var name: String = "",
    @SerializedName("point")
    var point: String = "",
    @SerializedName("count")
    var count: String = "",
    @SerializedName("freight")
    var freight: String = "",
    @SerializedName("image")
    var image: String = ""
)
