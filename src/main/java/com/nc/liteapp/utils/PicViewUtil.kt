/*
 * Launches the library's image pager over a list of picture strings; the builder packs the list,
 * start index and display options into one config.
 */
package com.nc.liteapp.utils

import android.content.Context
import com.SuperKotlin.pictureviewer.ImagePagerActivity
import com.SuperKotlin.pictureviewer.PictureConfig
import com.nc.liteapp.R
import java.util.ArrayList

object PicViewUtil {
    fun picShow(context: Context, list: ArrayList<String>, position: Int) {
        val config = PictureConfig.Builder().setListData(list).    //图片数据List<String> list
                setPosition(position).   //图片下标（从第position张图片开始浏览）
                setIsShowNumber(true).  //是否显示数字下标
                needDownload(false).    //是否需要长按下载
                setPlacrHolder(R.mipmap.default_pic).  //默认图片
                build()
        // position is not range-checked here; the config passes it through as given.
        ImagePagerActivity.startActivity(context, config)
    }
}
