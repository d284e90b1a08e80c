/*
 * Shows a grid of pay amounts, putting each item's toString in a text view and letting the
 * caller's init lambda fill the rest of the row. Tapping an item sends its amount text, minus the
 * last character, to the given Handler. It then redraws the first four grid positions so that only
 * the tapped one has the selected background. The selection is held in mSelectedPos, which is read
 * from the tapped view's tag, while position 0 gets the selected background when it is bound.
 */
package com.nc.liteapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nc.liteapp.R

/**
 * 支付item 适配器
 */
class BtnPayAdapter<T : Any?>(val context: Context, val layoutResourceId: Int, val items: List<T>, val layoutManager: GridLayoutManager, val mHandler: Handler,val init: View.(T, Int) -> Unit) : RecyclerView.Adapter<BtnPayAdapter.ViewHolder<T>>() {

    /**
     * Index of the last tapped item. It is written and read only inside the click listener, not
     * when rows are bound.
     */
    var mSelectedPos =  0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        return ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId, parent, false), init)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        // This must run before money is used, because bindForecast is what assigns the lateinit
        // money field.
        holder.bindForecast(items[position],position)
        holder.money?.text = items[position].toString()
        // The click listener reads the position back from this tag.
        holder.itemView?.tag = position
        /**
         * 第一项默认显示选中背景
         */

        when(position){
            // Only position 0 has its background set here, and no other position is set when
            // bound.
            0 ->{
                holder.itemView.setBackgroundResource(R.mipmap.pay_money_select)
            }
        }
        holder.itemView.setOnClickListener {
            val msg = Message()
            // Cuts off the last character of the shown text, so a text of "50X" sends "50" as
            // msg.obj.
            msg.obj =holder.money?.text?.subSequence(0, holder.money!!.text.length - 1).toString()
            mHandler.sendMessage(msg)
            layoutManager.findViewByPosition(0)

            mSelectedPos = holder.itemView?.tag as Int

            // Positions 0 through 3 are redrawn. One with no attached view (a shorter list, or not
            // laid out) is skipped.
            for (i in 0..3) {
                val view: View = layoutManager.findViewByPosition(i) ?: continue
                if (mSelectedPos != i) {
                    // The resource is cleared first so that the selected drawable is removed
                    // before the flat grey colour is applied.
                    view.setBackgroundResource(0)
                    view.setBackgroundColor(Color.rgb(187, 187, 187))
                } else {
                    view.setBackgroundResource(R.mipmap.pay_money_select)
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder<in T:Any?>(itemView: View,val init: View.(T, Int) -> Unit):RecyclerView.ViewHolder(itemView) {

        lateinit var money :TextView

        fun bindForecast(item: T,position: Int) {
            with(itemView){
                money = findViewById<TextView>(R.id.item_radio_text)
                init(item,position)
            }
        }
    }
}
