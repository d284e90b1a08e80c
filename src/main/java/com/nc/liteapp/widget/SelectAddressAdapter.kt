/*
 * Shows the user's delivery addresses so that one can be picked. Each row displays the receiver,
 * phone and address. A tap on a row puts that address's fields into an Intent, sets it as the
 * activity's result with code SELECT_ADDRESS and finishes the activity. Views are looked up and
 * the caller's init callback is run in ViewHolder.bindForecast on each bind.
 */
package com.nc.liteapp.widget

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nc.liteapp.R
import com.nc.liteapp.module.home.shoppingmall.SelectAddressActivity
import com.nc.liteapp.module.login.data.ReceivingAddressBean

import java.util.ArrayList

class SelectAddressAdapter(val activity: SelectAddressActivity, val context: Context, val layoutResourceId: Int, val items: ArrayList<ReceivingAddressBean>,
                            val layoutManager: LinearLayoutManager,
                            val init: (View, ReceivingAddressBean, Int) -> Unit) : RecyclerView.Adapter<SelectAddressAdapter.ViewHolder>() {

    /**
     * Used as the result code rather than a request code, so the caller must compare resultCode
     * with 111 rather than with RESULT_OK.
     */
    val SELECT_ADDRESS = 111
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId, parent, false), init)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // Assigns the holder's lateinit fields, so it must come before the text assignments below.
        holder.bindForecast(item, position)
         holder.receiver.text = items.get(position).receivingPeople
         holder.receivePhone.text = items.get(position).phone
         holder.receiveAddress.text = items.get(position).addressDeatail
        holder.itemView.setOnClickListener {
            val intent = Intent()
            // Three extra keys differ from the bean's field names: receiver, receivePhone and
            // receiveAddress. Only receivingAddressId keeps its field name.
            intent.putExtra("receiver", items.get(position).receivingPeople)
            intent.putExtra("receivePhone", items.get(position).phone)
            intent.putExtra("receiveAddress", items.get(position).addressDeatail)
            intent.putExtra("receivingAddressId", items.get(position).receivingAddressId)
            activity.setResult(SELECT_ADDRESS, intent)
            activity.finish()
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View, val init: (View, ReceivingAddressBean, Int) -> Unit) : RecyclerView.ViewHolder(view) {
        lateinit var receiver: TextView
        lateinit var receivePhone: TextView
        lateinit var receiveAddress: TextView

        /**
         * Looks up the three text views by id, then calls init with the row view, its item and
         * position.
         */
        fun bindForecast(item: ReceivingAddressBean, position: Int) {
            receiver = itemView.findViewById<TextView>(R.id.select_receiver_tv)
            receivePhone = itemView.findViewById<TextView>(R.id.select_receive_phone_tv)
            receiveAddress = itemView.findViewById<TextView>(R.id.select_receive_address_tv)
            init.invoke(itemView, item, position)
        }
    }

}
