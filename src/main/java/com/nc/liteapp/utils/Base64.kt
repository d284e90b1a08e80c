/*
 * Wraps Android's Base64 with the NO_WRAP flag, so encoded text has no line breaks.
 */
package com.nc.liteapp.utils

/**
 * Standard Base64 alphabet, without line breaks.
 */
object Base64 {
    /**
     * Encodes only the length bytes starting at offset.
     */
    fun encode(data: ByteArray, offset: Int, length: Int): String {
        return android.util.Base64.encodeToString(data, offset, length, android.util.Base64.NO_WRAP)
    }

    fun decode(content: String): ByteArray {
        return android.util.Base64.decode(content, android.util.Base64.NO_WRAP)
    }
}
