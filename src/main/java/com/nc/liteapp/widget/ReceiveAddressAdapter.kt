/*
 * Shows the user's delivery addresses in a RecyclerView, where each row can toggle the default
 * flag, delete the address on the server, or open EditAddressActivity. onBindViewHolder first has
 * the holder look up its views, then fills them from items and wires the three buttons. Toggling
 * and deleting change items in place, and deletion also swaps addressView for emptyView once
 * nothing is left.
 */
package com.nc.liteapp.widget

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.module.login.data.ReceivingAddressBean
import com.nc.liteapp.module.personal.userinfo.EditAddressActivity
import com.nc.liteapp.module.personal.userinfo.EditUserInfo
import com.nc.liteapp.module.personal.userinfo.ReceiveAddressActivity
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil

import java.util.ArrayList

class ReceiveAddressAdapter(val activity: ReceiveAddressActivity, val context: Context, val layoutResourceId: Int, val items: ArrayList<ReceivingAddressBean>,
                            val layoutManager: LinearLayoutManager,
                            val addressView: LinearLayout,
                            val emptyView: LinearLayout,
                            val init: (View, ReceivingAddressBean, Int) -> Unit) : RecyclerView.Adapter<ReceiveAddressAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId, parent, false), init)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // Must run first: it assigns the holder's lateinit view fields, and reading them earlier
        // would throw UninitializedPropertyAccessException.
        holder.bindForecast(item, position)
         holder.receiver.text = items.get(position).receivingPeople
         holder.receivePhone.text = items.get(position).phone
         holder.receiveAddress.text = items.get(position).addressDeatail
        if(items.get(position).defaultAddress == 1) {
            holder.default.setImageResource(R.mipmap.select_pay)
        }else{
            holder.default.setImageResource(R.mipmap.unselect_pay)
        }
        holder.default.setOnClickListener {
            // A click flips the local flag and icon at once and sends the new flag through
            // editReceivingAddress, with empty strings for the other three arguments.
            val okGoTool = EditUserInfo()
            if(items.get(position).defaultAddress == 1) {
                holder.default.setImageResource(R.mipmap.unselect_pay)
                items.get(position).defaultAddress = 0

                okGoTool.editReceivingAddress( items.get(position).receivingAddressId,"","","", 0, context)
            }else{
                holder.default.setImageResource(R.mipmap.select_pay)
                items.get(position).defaultAddress = 1
                okGoTool.editReceivingAddress( items.get(position).receivingAddressId,"","","", 1, context)
                // Only one address can be the default: clear the flag on all others
                for (j in 0..items.size - 1){
                    if(j != position) {
                        // findViewByPosition returns null for rows that are not laid out, and the
                        // safe calls skip those rows. notifyItemChanged still makes them rebind
                        // from the cleared flag when they appear.
                        val otherRow = layoutManager.findViewByPosition(j)
                        otherRow?.findViewById<ImageView>(R.id.is_default_iv)?.setImageResource(R.mipmap.unselect_pay)
                        items.get(j).defaultAddress = 0
                        notifyItemChanged(j)
                        // Each other address gets its own request that sets its flag to 0, so
                        // choosing a default among n addresses sends n requests.
                        okGoTool.editReceivingAddress( items.get(j).receivingAddressId,"","","", 0, context)
                    }
                }
            }

        }
        holder.delete.setOnClickListener {
            // The row is removed only after the server confirms it, inside deleteReceivingAddress.
            deleteReceivingAddress(context, position, this)
        }
        holder.edit.setOnClickListener {
            val bundle = Bundle()
            // The edit screen gets the text shown in the row plus the id and flag from items. Its
            // result returns to activity under request code 234.
            bundle.putString("receivingPeople", holder.receiver.text.toString())
            bundle.putString("phone", holder.receivePhone.text.toString())
            bundle.putString("addressDeatail", holder.receiveAddress.text.toString())
            bundle.putString("receivingAddressId",  items.get(position).receivingAddressId)
            bundle.putInt("defaultAddress",  items.get(position).defaultAddress)
            bundle.putString("operation", "edit")
            ISkipActivityUtil.startIntentForResult(activity, EditAddressActivity::class.java, bundle, 234)
        }
    }

    override fun getItemCount(): Int = items.size

    fun deleteReceivingAddress(context: Context, position: Int, adapter: ReceiveAddressAdapter){
        // Sends an HTTP DELETE to DOMAIN_API plus receiving_address, with the current user's id
        // and the row's receivingAddressId as query parameters.
        OkGo.delete<ResObject<String>>(BuildConfig.DOMAIN_API + "receiving_address" + "?userId=" + MyApplication.instance.userInfoBean.userId.toLong() + "&receivingAddressId=" + items.get(position).receivingAddressId).tag(this)
                .execute(object : JsonCallback<ResObject<String>>(){
                    override fun onSuccess(response: Response<ResObject<String>>) {
                        // Only a body code of 200 removes the row. Any other code, or onError,
                        // shows the failure toast and leaves items unchanged.
                        when(response.body().code){
                            200 -> {
                                items.removeAt(position)
                                adapter.notifyItemRemoved(position)
                                // Later rows shift up by one, so they rebind with their new
                                // positions. With 5 items, deleting position 1 leaves 4 and
                                // refreshes positions 1 to 3 (count 3). Deleting position 4 leaves
                                // size 4, which equals position, so the call is skipped.
                                if (position != items.size){
                                    adapter.notifyItemRangeChanged(position, items.size - position)
                                }
                                when{
                                    // INVISIBLE hides the list but keeps its layout space, and the
                                    // empty placeholder is shown in its place.
                                    adapter.itemCount == 0 -> {
                                        addressView.visibility = View.INVISIBLE
                                        emptyView.visibility = View.VISIBLE
                                    }
                                }
                                ToastUtil.showToast(context, "收货地址删除成功")
                            }
                            else -> ToastUtil.showToast(context, "收货地址删除失败")
                        }

                    }
                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context, "收货地址删除失败")
                    }
                })

    }

    /**
     * Holds the row's views, which are looked up again on every bind rather than in the
     * constructor, plus the caller's init callback.
     */
    class ViewHolder(view: View, val init: (View, ReceivingAddressBean, Int) -> Unit) : RecyclerView.ViewHolder(view) {
        lateinit var receiver: TextView
        lateinit var receivePhone: TextView
        lateinit var receiveAddress: TextView
        lateinit var default: ImageView
        lateinit var edit: Button
        lateinit var delete: Button

        fun bindForecast(item: ReceivingAddressBean, position: Int) {
            receiver = itemView.findViewById<TextView>(R.id.receiver_tv)
            receivePhone = itemView.findViewById<TextView>(R.id.receive_phone_tv)
            receiveAddress = itemView.findViewById<TextView>(R.id.receive_address_tv)
            default = itemView.findViewById<ImageView>(R.id.is_default_iv)
            edit = itemView.findViewById<Button>(R.id.receive_address_edit_tv)
            delete = itemView.findViewById<Button>(R.id.receive_address_delete_tv)
            // Runs after the fields are set, so the caller can adjust the row before
            // onBindViewHolder writes the texts and icon.
            init.invoke(itemView, item, position)
        }
    }

}
