package com.nc.liteapp.module.personal.userinfo.data

import com.google.gson.annotations.SerializedName

/**
 * 个人成就
 */
data class MyAchievementBean(
    @SerializedName("couponNum")
    var couponNum: Int = 0,
    @SerializedName("massageAchievementId")
    var massageAchievementId: Int = 0,
    @SerializedName("rechargeOnline")
    var rechargeOnline: Double = 0.0,
    @SerializedName("totalUseTime")
    var totalUseTime: Int = 0,
    @SerializedName("userId")
    var userId: Int = 0
)
