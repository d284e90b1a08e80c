/*
 * Holds the user's profile as Gson parses it from JSON, with each key taken from its
 * @SerializedName. It implements Serializable, so the whole record can be passed or stored as one
 * object.
 */
package com.nc.liteapp.module.login.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use, and keys missing from the JSON keep these values. A JSON userId of 1024 becomes the Double
 * 1024.0, and role is read from the key role_type.
 */
data class Data(
    @SerializedName("account")
    var account: String = "",//注册账号
    @SerializedName("headUrl")
    var headUrl: String = "",//用户头像URL
    @SerializedName("integral")
    var integral: Double = 0.0,//金币
    @SerializedName("ipAddr")
    var ipAddr: String = "",//登录ip
    @SerializedName("money")
    var money: Double = 0.0,//金额
    @SerializedName("nick")
    var nick: String = "",//用户昵称
    @SerializedName("password")
    var password: String = "",//登录密码
    @SerializedName("receivingAddress")
    var receivingAddress: String = "",//用户默认收货地址
    @SerializedName("role_type")
    var role: Int = 1,//用户角色
    @SerializedName("sex")
    var sex: String = "",//性别
    @SerializedName("token")
    var token: String = "",//用户token
    @SerializedName("tokenCreateTime")
    var tokenCreateTime: Double = 0.0,//token创建时间
    @SerializedName("userId")
    var userId: Double = 0.0,//用户ID
    @SerializedName("vip")
    var vip: Double = 0.0,
    @SerializedName("wxId")
    var wxId: String = "",//绑定的微信ID
    @SerializedName("isLogin")
    var isLogin: Boolean = false,
) : Serializable
