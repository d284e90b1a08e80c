/*
 * Gson-mapped, Serializable response envelope pairing a numeric code and message with a Data
 * payload, every field defaulted.
 */
package com.nc.liteapp.module.login.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserInfoBean(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("data")
    var `data`: Data = Data(),
    @SerializedName("message")
    var message: String = ""
):Serializable
