/*
 * Holds a single ult string, defaulting to empty when absent.
 */
package com.nc.liteapp.module.home.massage.data

import com.google.gson.annotations.SerializedName

data class ChoosePackagesBean(@SerializedName("ult") val ult: String = "")
