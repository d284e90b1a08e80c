/*
 * Shows a receiving-address form filled from intent extras and, when saved, acts on the
 * "operation" extra: it sends the edited address to the server with PUT, creates a new one with
 * POST, or hands the typed values back to the caller as an activity result. The same extra is read
 * twice, first to pick the title and again inside the save listener to pick the action. An
 * operation outside the three known values leaves the layout's own title and makes save do
 * nothing. Network requests close the screen only when the response body code is 200. On any other
 * outcome a toast is shown and the form stays open.
 */
package com.nc.liteapp.module.personal.userinfo

import com.nc.liteapp.BuildConfig
import android.content.Intent
import android.os.Bundle
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_edit_address.*

class EditAddressActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_address)
        val bundle = intent.extras
        // The extras keys match the request parameter names, so a caller can pass through the
        // fields of an address it already holds.
        edit_receiver.setText(bundle.getString("receivingPeople"))
        edit_receive_phone.setText(bundle.getString("phone"))
        edit_receive_address.setText(bundle.getString("addressDeatail"))

        // Only the title depends on the operation here; the form fields are filled the same way
        // for every case.
        when(bundle.getString("operation")){
            "edit" ->{
                top_title_tv.text = "编辑收货地址"
            }
            "add"->{
                top_title_tv.text = "新增收货地址"
            }
            "buy"->{
                top_title_tv.text = "收货地址"
            }
        }
        top_back_iv.setOnClickListener {
            finish()
        }

        save_edit_content.setOnClickListener {
            val receivingPeople = edit_receiver.text.toString()
            val phone = edit_receive_phone.text.toString()
            val addressDeatail = edit_receive_address.text.toString()
            // The id and default flag are not editable on the form; they come from the caller's
            // extras, and only the "edit" branch sends them.
            val receivingAddressId = bundle.getString("receivingAddressId")
            val defaultAddress = bundle.getString("defaultAddress")
            when(bundle.getString("operation")) {
                "edit" -> {
                    // receivingAddressId.toLong() runs while the request is being built, so an id
                    // extra that does not parse as a Long throws before anything is sent.
                    OkGo.put<ResObject<String>>(BuildConfig.DOMAIN_API + "receiving_address")
                            .tag(this@EditAddressActivity)
                            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                            .params("receivingAddressId", receivingAddressId.toLong())
                            .params("receivingPeople", receivingPeople)
                            .params("phone", phone)
                            .params("addressDeatail", addressDeatail)
                            .params("defaultAddress", defaultAddress)
                            .execute(object : JsonCallback<ResObject<String>>() {
                                override fun onSuccess(response: Response<ResObject<String>>) {
                                    // The request reached the server but its code is not 200; the
                                    // toast is shown and the form stays open so the user can try
                                    // again.
                                    when (response.body().code) {
                                        200 -> finish()
                                        else -> ToastUtil.showToast(this@EditAddressActivity,"收货地址更新失败")
                                    }
                                }

                                // Reached on transport or parse failures, after the base
                                // JsonCallback handling runs.
                                override fun onError(response: Response<ResObject<String>>?) {
                                    super.onError(response)
                                    ToastUtil.showToast(this@EditAddressActivity,"收货地址更新失败")
                                }
                            })
                }
                "add" -> {
                    // A new address is always sent with defaultAddress 0; the "defaultAddress"
                    // extra read above is not used in this branch.
                    OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "receiving_address")
                            .tag(this@EditAddressActivity)
                            .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                            .params("receivingPeople", receivingPeople)
                            .params("phone", phone)
                            .params("addressDeatail", addressDeatail)
                            .params("defaultAddress", 0)
                            .execute(object : JsonCallback<ResObject<String>>() {
                                override fun onSuccess(response: Response<ResObject<String>>) {
                                    when (response.body().code) {
                                        200 -> finish()
                                        else -> ToastUtil.showToast(this@EditAddressActivity,"收货地址添加失败")
                                    }
                                }

                                override fun onError(response: Response<ResObject<String>>?) {
                                    super.onError(response)
                                    ToastUtil.showToast(this@EditAddressActivity,"收货地址添加失败")
                                }
                            })
                }
                "buy"->{
                    // No request is made; the three typed values go back under the same keys they
                    // arrived with, with result code 100.
                    val intent : Intent = Intent()
                    intent.putExtra("receivingPeople",receivingPeople)
                    intent.putExtra("phone",phone)
                    intent.putExtra("addressDeatail",addressDeatail)
                    setResult(100,intent)
                    finish()
                }
            }
        }

        // Cancel closes the screen without calling setResult, so a caller started for a result
        // gets RESULT_CANCELED.
        cancel_edit.setOnClickListener {
            finish()
        }
    }
}
