/*
 * Shows the signed-in user's receiving addresses as a list, or an empty-state view when there are
 * none. onCreate sets up the title, the back button, the add button and pull-to-refresh, then
 * starts a fetch. getReceivingAddress requests the first page from the server and passes the
 * result to initAddressListView, which switches between the list and the empty view and binds a
 * new adapter. Every callback path clears the refresh spinner. Returning from the edit screen
 * opened with request code 234 starts another fetch.
 */
package com.nc.liteapp.module.personal.userinfo

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.login.data.ReceivingAddressBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.ReceiveAddressAdapter

class ReceiveAddressActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_address)
        // Only setContentView must come before this call, because the callback looks up its views
        // with findViewById when the response arrives.
        getReceivingAddress(this@ReceiveAddressActivity)
        val top_title_tv: TextView = findViewById(R.id.top_title_tv)
        top_title_tv.text = "收货地址"
        val top_back_iv: ImageView = findViewById(R.id.top_back_iv)
        top_back_iv.setOnClickListener {
            finish()
        }

        val add_receive_address: Button = findViewById(R.id.add_receive_address)
        add_receive_address.setOnClickListener {
            // Every field is an empty string and operation is "add", so the edit screen opens
            // blank for a new address. Request code 234 is the one matched in onActivityResult.
            val bundle: Bundle = Bundle()
            bundle.putString("receivingPeople","")
            bundle.putString("phone","")
            bundle.putString("addressDeatail","")
            bundle.putString("receivingAddressId","")
            bundle.putString("defaultAddress","")
            bundle.putString("operation","add")
            ISkipActivityUtil.startIntentForResult(this@ReceiveAddressActivity, EditAddressActivity::class.java,bundle,234 )
        }

        val receive_address_swipe_view: SwipeRefreshLayout = findViewById(R.id.receive_address_swipe_view)
        // A pull reloads page 0 from scratch. The spinner stays visible until one of the
        // getReceivingAddress callbacks turns it off.
        receive_address_swipe_view.setOnRefreshListener {
            getReceivingAddress(this@ReceiveAddressActivity)

        }

    }

    /**
     * The view state is chosen by list size. A size of 0 hides the list and shows the empty view.
     * Any other size shows the list and binds it. Both branches stop the refresh spinner.
     * INVISIBLE keeps the space of the hidden view in the layout.
     */
    fun initAddressListView(context: Context,receivingAddressPage: ArrayList<ReceivingAddressBean>){
        when(receivingAddressPage.size){
                0 -> {
                    val address_view: LinearLayout = findViewById(R.id.address_view)
                    address_view.visibility = View.INVISIBLE
                    val empty_receive_address_view: LinearLayout = findViewById(R.id.empty_receive_address_view)
                    empty_receive_address_view.visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.receive_address_swipe_view).isRefreshing = false
                }
                else -> {
                    val address_view: LinearLayout = findViewById(R.id.address_view)
                    address_view.visibility = View.VISIBLE
                    val empty_receive_address_view: LinearLayout = findViewById(R.id.empty_receive_address_view)
                    empty_receive_address_view.visibility = View.INVISIBLE
                    val linearLayoutManager = LinearLayoutManager(this@ReceiveAddressActivity)
                    linearLayoutManager.isAutoMeasureEnabled=true
                    val receive_address_view: RecyclerView = findViewById(R.id.receive_address_view)
                    receive_address_view.setLayoutManager(linearLayoutManager)
                    receive_address_view.setNestedScrollingEnabled(false)

                    // A new adapter is built on every load instead of updating the old one. The
                    // adapter also gets the layout manager and both container views. The click
                    // lambda is empty, so item taps do nothing here.
                    val receiveAddressAdapter: ReceiveAddressAdapter = ReceiveAddressAdapter(this@ReceiveAddressActivity,context, R.layout.item_receive_address, receivingAddressPage,linearLayoutManager,address_view,empty_receive_address_view) { view: View, item: ReceivingAddressBean, pos: Int ->

                    }
                    receive_address_view.adapter = receiveAddressAdapter

                    val receive_address_swipe_view: SwipeRefreshLayout = findViewById(R.id.receive_address_swipe_view)
                    receive_address_swipe_view.isRefreshing = false

                }
            }

    }

    fun getReceivingAddress(context: Context){
        // The request is tagged with this activity, which lets OkGo cancel it by tag. The userId
        // is taken from the application's user info and sent as a Long.
        OkGo.get<ResObject<java.util.ArrayList<ReceivingAddressBean>>>(BuildConfig.DOMAIN_API + "receiving_address").tag(this@ReceiveAddressActivity)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                // Only the first page of 10 addresses is requested; a refresh fetches it again.
                .params("page", 0)
                .params("pageSize", 10)
                .execute(object : JsonCallback<ResObject<ArrayList<ReceivingAddressBean>>>() {

            override fun onSuccess(response: Response<ResObject<ArrayList<ReceivingAddressBean>>>) {
                val errorCode:Int = response.body().code
                // Only server code 200 counts as success. Any other code shows a failure toast and
                // leaves the list that is already shown unchanged.
                when (errorCode) {
                    200  -> {
                        val receivingAddressPage:ArrayList<ReceivingAddressBean> = response.body().data
                        //初始化view
                        initAddressListView(context,receivingAddressPage)
                    }
                    else ->{
                        ToastUtil.showToast(context,"收货地址获取失败")
                        findViewById<SwipeRefreshLayout>(R.id.receive_address_swipe_view).isRefreshing = false
                    }
                }

            }
            // This covers transport or parsing failures. The JsonCallback base handling runs
            // first, then the toast is shown and the spinner is reset.
            override fun onError(response: Response<ResObject<ArrayList<ReceivingAddressBean>>>?) {
                super.onError(response)
                ToastUtil.showToast(context,"网络错误")
                findViewById<SwipeRefreshLayout>(R.id.receive_address_swipe_view).isRefreshing = false
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // The list is fetched again on every return from the edit screen, whatever resultCode
            // is, so a cancelled edit also causes a reload.
            234-> getReceivingAddress(this@ReceiveAddressActivity)

        }

    }



}
