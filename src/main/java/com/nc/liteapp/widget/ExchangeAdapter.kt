/*
 * Shows delivery order records in a RecyclerView, each row with the goods name, a cost line, the
 * creation time and a picture loaded with Glide. onCreateViewHolder inflates the given layout and
 * hands the init callback to each ViewHolder. onBindViewHolder calls bindForecast first, which
 * looks up the row's views and runs init, and only then fills them in. The items list is shared
 * state: updateList appends to it and refreshes the view, and resetDatas swaps in a new empty
 * list.
 */
package com.nc.liteapp.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.nc.liteapp.R
import com.nc.liteapp.module.home.shoppingmall.data.DeliveryOrderBean

import java.text.SimpleDateFormat
import java.util.Date

class ExchangeAdapter(val context: Context, val layoutResourceId: Int, var items: ArrayList<DeliveryOrderBean>,
                      val layoutManager: LinearLayoutManager, val init: (View, DeliveryOrderBean, Int) -> Unit) : RecyclerView.Adapter<ExchangeAdapter.ViewHolder>() {

    private var normalType = 0
    private var fadeTips = false
    private val footType = 1
    private var hasMore = true // 变量，是否有更多数据

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId, parent, false), init)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bindForecast must run first because the lateinit view fields are only assigned there.
        // Any text that init writes into these views is overwritten by the lines below.
        holder.bindForecast(items[position], position)
        holder.goodsName.text = items[position].good.goodName
        // An integral of 0 means the goods cost money rather than points. For example, unitPrice
        // 12.5 gives "-12.5元", while integral 300 gives "-300积分".
        when(items[position].good.integral) {
            0 -> holder.goodsPoints.text = "-" + items[position].good.unitPrice.toString() + "元"
            else -> holder.goodsPoints.text = "-" + items[position].good.integral.toString() + "积分"
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Date(long) reads createTime as milliseconds since the epoch, and SimpleDateFormat
        // formats it in the device's default time zone.
        val date = Date(items[position].createTime)
        holder.goodsDate.text = sdf.format(date).toString()

        Glide.with(context).load(items[position].good.goodPictures).into(holder.goodsImage)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun isFadeTips():Boolean{
        return fadeTips
    }
    //重置所有数据为空
    fun resetDatas(){
        // Assigns a new list instead of clearing the old one, so a list passed to the constructor
        // is left unchanged. No notify call is made here, so the rows refresh on the next
        // updateList.
        items = ArrayList()
    }
    /**
     * 更新数据
     *@param newDatas
     *@param hasMore
     */
    fun updateList(newDatas:ArrayList<DeliveryOrderBean>?,hasMore: Boolean){
        //添加新数据
        newDatas?.let { items.addAll(it) }
        //是否有更多数据
        this.hasMore = hasMore
        // Rebinds every row, because the appended range is not reported on its own.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View, val init: (View, DeliveryOrderBean, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        lateinit var goodsName: TextView
        lateinit var goodsDate: TextView
        lateinit var goodsPoints: TextView
        lateinit var goodsImage: ImageView

        /**
         * The view lookups are repeated on every bind, after which the caller's init gets the row
         * view, its item and its position.
         */
        fun bindForecast(item: DeliveryOrderBean, position: Int) {
            goodsName = itemView.findViewById(R.id.exchange_item_name)
            goodsDate = itemView.findViewById(R.id.exchange_item_date)
            goodsPoints = itemView.findViewById(R.id.exchange_item_points)
            goodsImage = itemView.findViewById(R.id.exchange_item_pic)

            init(itemView, item, position)
        }
    }
}
