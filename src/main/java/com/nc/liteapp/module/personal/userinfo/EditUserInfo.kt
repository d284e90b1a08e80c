/*
 * Wraps three server calls for the logged-in user. Each call takes the user id from the
 * userInfoBean cached on MyApplication.instance and reports failures as toasts on the given
 * context. updateUser sends profile fields with PUT and, on code 200, writes one of them back into
 * the cached bean. editReceivingAddress sends an address with PUT and changes no local state.
 * getCouponsInfo posts the user id and ignores the body when it succeeds. Requests are tagged with
 * this EditUserInfo instance rather than with the calling screen.
 */
package com.nc.liteapp.module.personal.userinfo

import com.nc.liteapp.BuildConfig
import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil

/**
 *更新修改用户的个人信息
 */
class EditUserInfo{
     /**
      * An empty string marks a field that is not being changed. All four values are still sent as
      * parameters; for example, the nickname screen passes ("", "", name, "").
      */
     fun updateUser(headUrl : String,sex : String, nick : String, receivingAddress : String, context : Context){
        OkGo.put<ResObject<String>>(BuildConfig.DOMAIN_API + "user/update")
                .tag(this)
                .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                .params("headUrl",headUrl)
                .params("sex",sex)
                .params("nick",nick)
                .params("receivingAddress",receivingAddress)
                .execute(object : JsonCallback<ResObject<String>>(){
                    override fun onSuccess(response: Response<ResObject<String>>) {
                        when(response.body().code){
                            200 ->{
                                // The else-if chain checks headUrl, sex, nick and then
                                // receivingAddress, and copies only the first non-empty one into
                                // the cached bean. With headUrl "a.png" and nick "Bob", both go to
                                // the server, but only headUrl is updated locally.
                                if(headUrl != ""){
                                    MyApplication.instance.userInfoBean.headUrl = headUrl
                                }
                                else if (sex != ""){
                                    MyApplication.instance.userInfoBean.sex = sex
                                }
                                else if (nick != ""){
                                    MyApplication.instance.userInfoBean.nick = nick
                                }
                                else if(receivingAddress != ""){
                                    MyApplication.instance.userInfoBean.receivingAddress = receivingAddress
                                }
                            }
                            else -> {
                                // The failure toast follows the same order of checks. If all four
                                // values are empty, a non-200 code shows no toast at all.
                                if(headUrl != ""){
                                    ToastUtil.showToast(context,"头像更新失败")
                                }
                                else if (sex != ""){
                                    ToastUtil.showToast(context,"性别更新失败")
                                }
                                else if (nick != ""){
                                    ToastUtil.showToast(context,"昵称更新失败")
                                }
                                else if(receivingAddress != ""){
                                    ToastUtil.showToast(context,"收货地址更新失败")
                                }
                            }
                        }
                    }

                    // A transport or parse failure shows one generic network-error toast,
                    // whichever field was being updated.
                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context,"网络错误")
                    }
                })
    }

    /**
     * 收货地址位置更新
     */
    fun editReceivingAddress(receivingAddressId : String, receivingPeople : String, phone : String, addressDeatail : String, defaultAddress : Int, context: Context){
        // This sends the same endpoint and parameters as the "edit" branch of EditAddressActivity,
        // with defaultAddress as an Int. receivingAddressId must parse as a Long or toLong throws
        // before the request is sent.
        OkGo.put<ResObject<String>>(BuildConfig.DOMAIN_API + "receiving_address")
                .tag(this)
                .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                .params("receivingAddressId",receivingAddressId.toLong())
                .params("receivingPeople",receivingPeople)
                .params("phone",phone)
                .params("addressDeatail",addressDeatail)
                .params("defaultAddress",defaultAddress)
                .execute(object : JsonCallback<ResObject<String>>(){
                    override fun onSuccess(response: Response<ResObject<String>>) {
                        when(response.body().code){

                            // Success does nothing here, and the method takes no callback, so the
                            // caller cannot tell when the update has finished.
                            200 ->{
                            }
                            else ->{
                                ToastUtil.showToast(context,"收货地址更新失败")
                            }
                        }
                    }

                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context,"网络错误")
                    }
                })
    }
    /**
     * 获取优惠券信息
     */
    fun getCouponsInfo(context: Context){
        // Only the user id is posted. The coupon data in a 200 response is not read or stored.
        OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "coupon")
                .tag(this)
                .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                .execute(object : JsonCallback<ResObject<String>>(){
                    override fun onSuccess(response: Response<ResObject<String>>) {
                        when(response.body().code){
                            200 ->{

                            }
                            else ->{
                                ToastUtil.showToast(context,"获取优惠券失败")
                            }
                        }
                    }

                    // This shares the generic network-error toast with the other two calls.
                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context,"网络错误")
                    }
                })
    }
}
