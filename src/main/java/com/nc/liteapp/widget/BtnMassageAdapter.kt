/*
 * Shows a grid of massage options with a duration and a whole-yuan price, and keeps one option
 * highlighted as selected. Each bind fills the row through ViewHolder.bindForecast, which also
 * calls the caller's init callback, then formats the duration and applies the selected or
 * unselected images. The chosen option goes to mHandler as a new PayDataBean holding only money
 * and time, sent when the selected row is bound and again on every click. The bind code and the
 * click listener share mSelectedPos, and the GridLayoutManager passed in must be the one laying
 * out this list, because clicks repaint its visible rows.
 */
package com.nc.liteapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R
import com.nc.liteapp.module.home.data.PayDataBean
import java.util.ArrayList

class BtnMassageAdapter(
    val context: Context, val layoutResourceId: Int,
    val items: ArrayList<PayDataBean>,
    val layoutManager: GridLayoutManager,
    val mHandler: Handler,
    val init: (View, PayDataBean, Int) -> Unit
) : RecyclerView.Adapter<BtnMassageAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutResourceId, parent, false)
        return ViewHolder(view, init)
    }
    /**
     * Index of the highlighted option; it is 0 until a click, so the first option starts out
     * selected.
     */
    var mSelectedPos:Int=0
    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bindForecast(item, position)
        items[position].toString()
        // Durations that are whole hours are shown in hours: 120 gives 按摩2小时, while 90 gives
        // 按摩90分钟. A time of 0 also passes this test and shows as 按摩0小时.
        if (items[position].time%60==0) {
            holder.massageTime.text = "按摩" + (items[position].time/60.0).toInt().toString() + "小时"
        } else {
            holder.massageTime.text = "按摩" + items[position].time.toString() + "分钟"
        }
        // toInt drops any fraction of money, so 9.5 would show as 9元.
        holder.massageMoney.text = items[position].money.toInt().toString() + "元"
        // The click listener reads this tag back as the chosen position.
        holder.itemView.tag = position
        // The selected position (0 until a click) is highlighted and reported every time it is
        // bound, so the handler has a default before any click; other positions are shown unselected.
        when(position){
            mSelectedPos->{
                holder.moneyView.setImageResource(R.mipmap.money_select_view)
                holder.timeView.setImageResource(R.mipmap.button_bg)
                val msg= Message()
                // A new bean holding only money and time is sent, not the list item itself.
                val payData = PayDataBean()
                payData.money = items[position].money
                payData.time = items[position].time
                msg.obj = payData
                mHandler.sendMessage(msg)
            }
            else->{
                holder.moneyView.setImageResource(R.drawable.btn_frame_gray1)
                holder.timeView.setImageResource(0)
            }
        }

        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                val msg= Message()
                val payData = PayDataBean()
                payData.money = items[position].money
                payData.time = items[position].time
                msg.obj = payData
                mHandler.sendMessage(msg)
                mSelectedPos = holder.itemView.tag as Int

                // Highlight the selected button and reset the others
                for (index in 0 until itemCount) {
                    // Positions with no laid-out view return null and are skipped; they are set
                    // when bound.
                    val view=layoutManager.findViewByPosition(index) ?: continue
                    // The massage layout uses its own ids, different from those of the charging
                    // list, and they must match the ids that bindForecast uses.
                    val  moneyView:ImageView=view.findViewById(R.id.massage_money_view)
                    val  timeView:ImageView=view.findViewById(R.id.massage_time_view)
                    if (mSelectedPos != index) {
                        moneyView.setImageResource(R.drawable.btn_frame_gray1)
                        timeView.setImageResource(0)
                    }else{
                        moneyView.setImageResource(R.mipmap.money_select_view)
                        timeView.setImageResource(R.mipmap.button_bg)
                    }
                    
                }
            }
        })


    }

    override fun getItemCount(): Int = items.size

    /**
     * Caches the duration, price and two image views of a row; they are looked up on each bind, so
     * the lateinit fields are always set before onBindViewHolder reads them.
     */
    class ViewHolder(view: View, val init: (View, PayDataBean, Int) -> Unit) : RecyclerView.ViewHolder(view) {
        lateinit var  moneyView: ImageView
        lateinit var  timeView: ImageView
        lateinit var  massageTime: TextView
        lateinit var  massageMoney: TextView

        @SuppressLint("WrongViewCast")
        fun bindForecast(item: PayDataBean, position: Int) {
            massageTime = itemView.findViewById(R.id.massage_time)
            massageMoney = itemView.findViewById(R.id.massage_money)
             timeView=itemView.findViewById(R.id.massage_time_view)
             moneyView=itemView.findViewById(R.id.massage_money_view)
            // init runs before the adapter sets the text and images, so the adapter's values
            // replace anything init sets on these views.
            init(this.itemView, item, position)

        }
    }
}
