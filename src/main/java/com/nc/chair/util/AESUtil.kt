/*
 * Encrypts strings with AES-CBC and PKCS5 padding into Base64 text, and reverses it; both
 * directions must share the same key and the BuildConfig IV.
 */
package com.nc.chair.util

import com.nc.liteapp.BuildConfig
import com.nc.liteapp.utils.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    //加密
    fun encryptAES(content: String, key: String): String {
        val byteContent = content.toByteArray(Charset.forName("UTF-8"))
        // Key bytes are UTF-8 encoded and must total 16, 24 or 32 bytes, otherwise init throws
        // InvalidKeyException.
        val enCodeFormat = key.toByteArray()
        val skeySpec = SecretKeySpec(enCodeFormat, "AES")
        // The IV must be exactly 16 bytes for AES-CBC.
        val iv = BuildConfig.IV_STRING.toByteArray() // 与解密中的 iv 值一致
        val ivParameterSpec = IvParameterSpec(iv)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")// 创建密码器
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec)// 初始化
        // Padding rounds the output up to whole 16-byte blocks, so 5 input bytes give 16 and 16
        // input bytes give 32.
        val result = cipher.doFinal(byteContent)
        return Base64.encode(result, 0, result.size)//通过Base64转码返回
    }

    //解密
    fun decryptAES(content: String, key: String): String {
        val aesEncodeBytes = Base64.decode(content)//将加密后的字符串用Base64反转回字节流
        val enCodeFormat = key.toByteArray()
        val secretKey = SecretKeySpec(enCodeFormat, "AES")
        val iv = BuildConfig.IV_STRING.toByteArray() // 与加密时的 iv 值一致
        val ivParameterSpec = IvParameterSpec(iv)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")// 创建密码器
        //初始化为解密模式的密码器
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)
        return String(cipher.doFinal(aesEncodeBytes), Charset.forName("UTF-8"))
    }
}
