/*
 * Holds one consume record parsed from JSON by Gson, each property bound to the key of the same
 * name.
 */
package com.nc.liteapp.module.personal.consume.data

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so keys missing from the JSON keep these defaults.
 */
data class MyConsumeBean(
        @SerializedName("createTime")
        var createTime: String = "",
        @SerializedName("description")
        var description: String = "",
        @SerializedName("inOrOut")
        var inOrOut: Int = 0,
        @SerializedName("money")
        var money: String = "",
        @SerializedName("recordDetailId")
        var recordDetailId: Int = 0,
        @SerializedName("type")
        var type: String = "",
        @SerializedName("userId")
        var userId: Int = 0
)
