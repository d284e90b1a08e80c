/*
 * Renders MyConsumeBean records as rows showing a time, a type and a signed amount. On each bind
 * the holder looks up its three TextViews and runs the caller's init callback, and then the
 * adapter fills in the text. Nothing is cached between binds apart from the TextView references.
 */
package com.nc.liteapp.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nc.liteapp.R
import com.nc.liteapp.module.personal.consume.data.MyConsumeBean
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class ConsumeDetailAdapter(val context: Context,
                      val layoutResourceId: Int,
                      val items: ArrayList<MyConsumeBean>,
                      val layoutManager: LinearLayoutManager, val init:(View,MyConsumeBean,Int)->Unit) :
        RecyclerView.Adapter<ConsumeDetailAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): ViewHolder {
        val view= LayoutInflater.from(context).inflate(layoutResourceId,parent,false)
        return ViewHolder(view,init)
    }
    override fun onBindViewHolder(holder:ViewHolder,position:Int){
        holder.bindForecast(items[position],position)
        val c =Calendar.getInstance()
        // createTime is read as epoch milliseconds and shown in the device's default time zone.
        c.timeInMillis=items[position].createTime.toLong()
        val date = c.getTime()
        // A new formatter with the default locale is built on each bind, and it shows minute
        // precision only.
        val sdf =  SimpleDateFormat("yyyy-MM-dd HH:mm")
        holder.consumeTime.text=sdf.format(date)
        holder.consumeType.text=items[position].type

        // An inOrOut of 0 marks money going out. For example, money 12.5 shows "-12.5元", and any
        // other value, not only 1, shows "+12.5元".
        when(items[position].inOrOut){
            0-> holder.consumeAmount.text="-"+items[position].money+"元"
            else -> holder.consumeAmount.text="+"+items[position].money+"元"
        }




    }


    override fun getItemCount():Int{
        return items.size
    }

    class ViewHolder(itemView: View, val init: (View, MyConsumeBean, Int)->Unit):RecyclerView.ViewHolder(itemView) {
        /**
         * The three lateinit fields are set here, so they must not be read before the first bind.
         */
        fun bindForecast(item: MyConsumeBean,position: Int){
            with(item){
                consumeTime=itemView.findViewById<View>(R.id.consume_time) as TextView
                consumeType=itemView.findViewById<View>(R.id.consume_type) as TextView
                consumeAmount=itemView.findViewById<View>(R.id.consume_amount) as TextView
                init(itemView,item,position)
            }
        }
        lateinit var consumeTime: TextView
        lateinit var consumeType: TextView
        lateinit var consumeAmount: TextView
    }
}
