/*
 * Holds one coupon record as Gson maps it from JSON keys of the same names; every field has a
 * default, so keys missing from the payload stay zero or empty.
 */
package com.nc.liteapp.module.personal.coupons.data

import com.google.gson.annotations.SerializedName

data class MyCouponsBean(

	@SerializedName("couponId")
	var couponId: Int = 0,

	@SerializedName("description")
	var description: String = "",

	@SerializedName("num")
	var num: Double = 0.0,

	@SerializedName("periodOfValidity")
	var periodOfValidity: String = "",

	@SerializedName("status")
	var status: Int = 0,

	@SerializedName("type")
	var type: Int = 0,

	@SerializedName("userId")
	var userId: Int = 0,

	@SerializedName("workingCondition")
	var workingCondition: String = ""
)
