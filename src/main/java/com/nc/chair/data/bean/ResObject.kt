/*
 * Generic response envelope: status code, message text and typed payload.
 */
package com.nc.chair.data.bean

data class ResObject<T>(
        var code: Int = 0,
        var message: String,
        var data: T
)
