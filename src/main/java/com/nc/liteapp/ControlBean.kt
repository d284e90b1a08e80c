/*
 * Gson maps the named JSON fields onto these Ints; because every parameter has a default, absent
 * fields stay 0.
 */
package com.nc.liteapp

import com.google.gson.annotations.SerializedName

data class ControlBean(
        @SerializedName("onlineControlId")
        var onlineControlId: Int = 0,
        @SerializedName("online")
        var online: Int = 0,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("version")
        var version: Int = 0
)
