/*
 * Sets up process-wide state at start. It publishes itself as a singleton and configures OkGo's
 * shared HTTP client, the ZXing scanner display, the Mob SDK and a circular single-image cropper.
 * It also keeps mutable session fields that other code reaches through instance. MultiDex is
 * installed in attachBaseContext, before onCreate runs.
 */
package com.nc.liteapp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.inuker.bluetooth.library.BluetoothClient
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.loader.ImageLoader
import com.lzy.imagepicker.view.CropImageView
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.HttpParams
import com.mob.MobSDK
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.module.login.data.UserInfoBean
import com.uuzuche.lib_zxing.activity.ZXingLibrary

import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.logging.Level

import okhttp3.OkHttpClient


class MyApplication : Application() {

    companion object {
        /**
         * Reads the lateinit Holder field, so touching instance before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        val instance: MyApplication
            get() = Holder.instance
        var cacheDir: String = ""
            private set
    }

    private object Holder {
        lateinit var instance: MyApplication
    }

    lateinit var bluetoothClient: BluetoothClient
    var cet: Long = 0L
    /**
     * Starts from the data of a freshly built UserInfoBean until other code replaces it.
     */
    var userInfoBean: Data = UserInfoBean().data
    var paySuccess = false
    var isCharging = false

    var deviceMAC = ""
    var serviceUUID: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
    var characterUUID: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
    var havelink = false
    var online_control = 0
    var connectType = ""
    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup so code run by the following initializers can already
        // reach instance.
        Holder.instance = this
        initOkGo()
        ZXingLibrary.initDisplayOpinion(this)
        MobSDK.init(this)
        initCrop()
    }

    private fun initCrop() {
        val imagePicker = ImagePicker.getInstance()
        // The picker's views get their pictures through Glide, via the nested loader below.
        imagePicker.imageLoader = MyApplication.GlideImageLoader() //设置图片加载器
        imagePicker.isShowCamera = false //显示拍照按钮
        imagePicker.isCrop = true //允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = false //是否按矩形区域保存
        imagePicker.style = CropImageView.Style.CIRCLE //裁剪框的形状
        // With the CIRCLE style the crop circle uses the smaller of focus width and height, here
        // 800 pixels, and the crop is saved scaled to 1000 by 1000.
        imagePicker.focusWidth = 800 //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800 //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000 //保存文件的宽度。单位像素
        imagePicker.outPutY = 1000 //保存文件的高度。单位像素
        imagePicker.isMultiMode = false //设置是否单选或多选
    }

    open class GlideImageLoader : ImageLoader {
        /**
         * Loads path into imageView with Glide, tied to the given activity; width and height are
         * not used.
         */
        override fun displayImage(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {   //Activity Context类
            Glide.with(activity)
                    .load(path)
                    .into(imageView)
        }

        override fun clearMemoryCache() {

        }

        override fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {

        }

    }

    private fun initOkGo() {
        val headers = HttpHeaders()
        // Every request through OkGo carries this content-type header, added below as a common
        // header; the params object stays empty, so no common parameters are added.
        headers.put("content-type", "text/json; charset=utf-8")
        val params = HttpParams()

        val builder = okhttp3.OkHttpClient.Builder()
        //log相关
        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO)
        builder.addInterceptor(loggingInterceptor)
        // Read, write and connect each time out after 60000 ms, which is 60 seconds.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS)
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS)
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS)
        //使用数据库保存cookie,如果cookie不过期,则一直有效
        builder.cookieJar(CookieJarImpl(DBCookieStore(this)))
        //https使用系统默认的证书校验

        OkGo.getInstance().init(this)                           //必须调用初始化
                .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式
                .setCacheTime(-1L)                              //全局统一缓存时间，永不过期
                .setRetryCount(3)                               //全局统一超时重连次数
                .addCommonHeaders(headers)                      //全局公共头
                .addCommonParams(params)                       //全局公共参数
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
