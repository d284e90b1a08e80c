/*
 * Declares a picture-selection call that takes camera, count and request-code options; calling it
 * has no effect.
 */
package com.nc.liteapp.utils

import android.app.Activity

object PictureSelectUtil {
    fun pictureSelect(context: Activity, isShowCamera: Boolean, maxSelectNum: Int, requestCode:Int) {
    }
}
