/*
 * Holds one delivering-goods entry read by Gson; every field is a string, left empty when its JSON
 * key is absent.
 */
package com.nc.liteapp.module.personal.userinfo.data

import com.google.gson.annotations.SerializedName

data class MyDeliveringGoodsBean(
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
