package com.nc.liteapp.module.home.shoppingmall.data

import com.google.gson.annotations.SerializedName

/**
 * 商品详情页 - 数据模型
 */
data class GoodsDetailsBean(
    @SerializedName("carriage") val carriage: Double = 0.0,
    @SerializedName("color") val color: String = "",
    @SerializedName("goodId") val goodId: Int = 0,
    @SerializedName("goodName") val goodName: String = "",
    @SerializedName("goodPictures") val goodPictures: String = "",
    @SerializedName("integral") val integral: Int = 0,
    @SerializedName("brand") val brand: String = "",
    @SerializedName("goodDetail") val goodDetail: String = "",
    @SerializedName("model") val model: String = "",
    @SerializedName("unitPrice") val unitPrice: Double = 0.0
)
