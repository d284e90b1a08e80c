package com.nc.liteapp.module.personal.userinfo.data

import com.google.gson.annotations.SerializedName

/**
 * 阿里云签名
 */
data class AliyunTokenBean(
    @SerializedName("accessKeyId")
    var accessKeyId: String = "",
    @SerializedName("accessKeySecret")
    var accessKeySecret: String = "",
    @SerializedName("expiration")
    var expiration: String = "",
    @SerializedName("securityToken")
    var securityToken: String = ""
)
