/*
 * Describes one receiving address as parsed by Gson, and unlike Data it is not Serializable.
 */
package com.nc.liteapp.module.login.data

import com.google.gson.annotations.SerializedName

/**
 * The JSON key comes from each annotation, so a property can be renamed without affecting parsing.
 * userId is a Long here, while Data holds it as a Double.
 */
data class ReceivingAddressBean(
    @SerializedName("addressDeatail")
    var addressDeatail: String = "",//用户详细地址
    @SerializedName("defaultAddress")
    var defaultAddress: Int = 0,//是否默认地址
    @SerializedName("phone")
    var phone: String = "",//收件人手机号
    @SerializedName("receivingAddressId")
    var receivingAddressId: String = "",//收货地址ID
    @SerializedName("receivingPeople")
    var receivingPeople: String = "",//收件人
    @SerializedName("userId")
    var userId: Long = 0L
)
