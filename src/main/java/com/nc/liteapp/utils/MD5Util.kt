package com.nc.liteapp.utils

import java.security.MessageDigest

object MD5Util {
    /**
     * MD5 of the UTF-8 bytes of content, as 32 lowercase hex digits.
     */
    fun md5(content: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
