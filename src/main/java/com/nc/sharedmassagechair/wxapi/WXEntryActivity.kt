/*
 * Handles WeChat SDK callbacks for a login authorization and turns the returned code into an app
 * session. onCreate registers the IWXAPI and passes the launching Intent to handleIntent, which
 * calls back onResp. Any result other than ERR_OK just finishes. On ERR_OK the code is sent to
 * wx_login. A reply code of 200 builds a Data bean through mapToBean, getClassField and
 * convertValType, then stores it, adds the token header and saves the session. A reply code of 201
 * opens RegisterActivity.
 */
package com.nc.sharedmassagechair.wxapi

import com.nc.liteapp.BuildConfig
import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.chair.util.AESUtil
import com.nc.liteapp.MyApplication
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.login.RegisterActivity
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.PreferenceUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.reflect.Field

class WXEntryActivity : BaseActivity(),IWXAPIEventHandler {
    var api: IWXAPI? = null
    override fun onResp(baseResp: BaseResp?) {
        // Stays empty when the response is not a SendAuth.Resp, in which case an OK result still
        // calls wx_login with an empty wxcode.
        var code = ""
        if (baseResp is SendAuth.Resp) {
            //获取微信传回的code
            code = baseResp.code ?: ""
        }
        when (baseResp!!.errCode) {
            BaseResp.ErrCode.ERR_OK -> {                //发送成功
                OkGo.get<ResObject<Any>>(BuildConfig.DOMAIN_API + "wx_login")
                        .tag(this)
                        .params("wxcode",code)
                        .execute(object : JsonCallback<ResObject<Any>>() {
                            override fun onSuccess(response: Response<ResObject<Any>>) {
                                when(response.body().code){
                                    200->{
                                        // The cast assumes data arrived as a Map, and mapToBean
                                        // copies its entries into Data through the setters.
                                        val data = mapToBean(response.body().data as Map<String, Any>, Data::class.java) as Data
                                        data.isLogin = true
                                        MyApplication.instance.userInfoBean = data
                                        val headers = HttpHeaders()
                                        // The token is AES-encrypted with the build key and added
                                        // as a common header, so later OkGo requests carry it.
                                        headers.put("token", AESUtil.encryptAES(data.token, BuildConfig.AES_KEY))
                                        OkGo.getInstance().addCommonHeaders(headers)
                                        val json = Gson().toJson(data)
                                        // The assignment goes through the PreferenceUtil
                                        // delegate's setter under the key user.
                                        var userData:String by PreferenceUtil(this@WXEntryActivity,"user","")
                                        userData=json
                                    }
                                    201->{
                                        val bundle = Bundle()
                                        bundle.putString("unionid",response.body().data.toString())
                                        ISkipActivityUtil.startIntent(this@WXEntryActivity,RegisterActivity::class.java, bundle)
                                    }
                                }
                                // Runs for every reply code, so codes other than 200 and 201 close
                                // the Activity without further action.
                                finish()
                            }
                            override fun onError(response: Response<ResObject<Any>>?) {
                                super.onError(response)
                                finish()
                            }
                        })
            }
            //发送取消
            BaseResp.ErrCode.ERR_USER_CANCEL -> finish()
            //发送被拒绝
            BaseResp.ErrCode.ERR_AUTH_DENIED -> finish()
            else -> finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true)
        api?.registerApp("YOUR_WECHAT_APP_ID")
        try {
            // A false result means the Intent was not handled and the Activity closes. An
            // exception is only printed, and the Activity stays open.
            if (!api?.handleIntent(intent, this)!!) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        api?.handleIntent(data, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
        finish()
    }

    @Throws(Exception::class)
    fun mapToBean(map: Map<String, Any>?, clazz: Class<*>): Any {
        val obj = clazz.newInstance()
        if (map != null && map.isNotEmpty()) {
            for ((propertyName, value) in map) {
                //获取set 方法名称
                val setMethodName = "set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1)
                //获取类 指定的字段
                val field = getClassField(clazz,propertyName)
                if (field != null) {
                    //获取字段 类型
                    val fieldTypeClass = field.getType()
                    //转换为 字段 指定类型的值
                    val v = convertValType(value, fieldTypeClass)
                    //调用对象方法 赋值
                    try {
                        clazz.getMethod(setMethodName, field.getType()).invoke(obj, v)
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        return obj
    }

    /**
     * 在类及其父类中查找指定名称的字段
     */
    private fun getClassField(clazz: Class<*>,fieldName:String): Field? {
        // Reaching Object ends the search, so a name found nowhere up the chain returns null.
        if (Object::class.java.getName() == clazz.getName()) {
            return null
        }
        // declaredFields covers only this class, including its private fields, which is why the
        // search recurses into the superclass.
        for (field in clazz.declaredFields) {
            if (field.getName() == fieldName) {
                return field
            }
        }

        val superClass = clazz.getSuperclass()
        return if (superClass != null) {
            getClassField(superClass,fieldName)
        } else null
    }

/***
 * 类型转换
 */
private fun convertValType(value: Any, fieldTypeClass: Class<*>): Any? {
    var retVal: Any? = null
    if (Long::class.java.getName() == fieldTypeClass.getName() || java.lang.Long.TYPE.getName() == fieldTypeClass.getName()) {
        retVal = value.toString().toLong()
    } else if (Int::class.java.getName() == fieldTypeClass.getName() || Integer.TYPE.getName() == fieldTypeClass.getName()) {
        retVal = Integer.parseInt(value.toString())
    } else if (Float::class.java.getName() == fieldTypeClass.getName() || java.lang.Float.TYPE.getName() == fieldTypeClass.getName()) {
        retVal = java.lang.Float.parseFloat(value.toString())
    } else if (Double::class.java.getName() == fieldTypeClass.getName() || java.lang.Double.TYPE.getName() == fieldTypeClass.getName()) {
        retVal = java.lang.Double.parseDouble(value.toString())
    } else {
        retVal = value
    }
    return retVal
}
}
