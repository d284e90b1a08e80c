/*
 * Builds URI strings for app resources and local files by plain string concatenation.
 */
package com.nc.liteapp.utils

import android.content.Context

object UrlUtil {
    var ANDROID_RESOURCE = "android.resource://"
        private set
    var FOREWARD_SLASH = "/"
        private set

    fun resUrl(context: Context, resId: Int): String {
        return ANDROID_RESOURCE + context.packageName + FOREWARD_SLASH + resId
    }

    //app 内资源图片的 uri
    fun resUrl(resId: Int): String {
        // Unlike the other overload, this needs no context because the scheme omits the package
        // name.
        return "res:///$resId"
    }

    //本地文件图片的 uri
    fun localUrl(local: String): String {
        return "file:///$local"
    }
}
