/*
 * Shows a grid of charging options, each labelled with minutes and a whole-yuan price, and keeps
 * one of them highlighted as selected. Each bind looks up the row's views through
 * ViewHolder.bindForecast, which also runs the caller's init callback, then sets the text and the
 * selected or unselected images. The chosen option is reported to mHandler as a fresh PayDataBean
 * in Message.obj, both when the selected row is bound and on each click. mSelectedPos is shared by
 * binding and the click listener, and layoutManager must be the one laying out this adapter's
 * RecyclerView so a click can repaint the visible rows.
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

class BtnChargingAdapter(
    val context: Context, val layoutResourceId: Int,
    val items: ArrayList<PayDataBean>,
    val layoutManager: GridLayoutManager,
    val mHandler: Handler,
    val init: (View, PayDataBean, Int) -> Unit
) : RecyclerView.Adapter<BtnChargingAdapter.ViewHolder>() {
    /**
     * Index of the highlighted option; it starts at 0, so the first option is selected by default,
     * and only a click changes it.
     */
    var mSelectedPos:Int=0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutResourceId, parent, false)
        return ViewHolder(view, init)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bindForecast(item, position)
        // Example: a time of 30 shows as 充电30分钟.
        holder.chargingTime.text = "充电" + items[position].time.toString() + "分钟"
        // toInt drops any fractional part of money, so 12.9 would show as 12元.
        holder.chargingMoney.text = items[position].money.toInt().toString() + "元"
        // The click listener reads this tag to learn which position was chosen.
        holder.itemView.tag = position
        // Binding the selected position (0 until a click) marks it selected and reports it, so a
        // default choice reaches the handler before any click; other positions are shown unselected.
        when(position){
            mSelectedPos->{
                val msg= Message()
                // A new bean carrying only money and time is sent rather than the list item
                // itself.
                val payData = PayDataBean()
                payData.money = items[position].money
                payData.time = items[position].time
                msg.obj = payData
                mHandler.sendMessage(msg)

                holder.moneyView.setImageResource(R.mipmap.money_select_view)
                holder.timeView.setImageResource(R.mipmap.button_bg)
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
                    // Positions with no laid-out view are skipped; they are set when bound.
                    val view=layoutManager.findViewByPosition(index) ?: continue
                    // These ids must match the views that bindForecast looks up, or the repaint
                    // would change the wrong images.
                    val  moneyView:ImageView=view.findViewById(R.id.money_view)
                    val  timeView:ImageView=view.findViewById(R.id.time_view)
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
     * Holds the four views of one option row; they are looked up again on every bind, so the
     * lateinit fields are set before onBindViewHolder uses them.
     */
    class ViewHolder(view: View, val init: (View, PayDataBean, Int) -> Unit) : RecyclerView.ViewHolder(view) {
        lateinit var moneyView: ImageView
        lateinit var timeView: ImageView
        lateinit var chargingMoney: TextView
        lateinit var chargingTime: TextView

        @SuppressLint("WrongViewCast")
        fun bindForecast(item: PayDataBean, position: Int) {
            chargingTime = itemView.findViewById(R.id.charging_time)
            chargingMoney = itemView.findViewById(R.id.charging_money)
            timeView = itemView.findViewById(R.id.time_view)
            moneyView = itemView.findViewById(R.id.money_view)
            // init runs after the lookups but before the adapter sets text and images, so the
            // adapter's settings replace anything init puts on these same views.
            init(this.itemView, item, position)

        }
    }
}
