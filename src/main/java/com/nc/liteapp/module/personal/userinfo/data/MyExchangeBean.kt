/*
 * Carries one exchange record read by Gson; all four fields are strings, left empty when their
 * JSON keys are absent.
 */
package com.nc.liteapp.module.personal.userinfo.data

import com.google.gson.annotations.SerializedName

data class MyExchangeBean(
    @SerializedName("name")
    var name: String = "",
    @SerializedName("point")
    var point: String = "",
    @SerializedName("date")
    var date: String = "",
    @SerializedName("image")
    var image: String = ""
)
