/*
 * Shows a list of goods awaiting delivery in a RecyclerView, building one row per
 * MyDeliveringGoodsBean from a caller-supplied layout. It works like the coupon adapter. Each bind
 * calls bindForecast first, which finds the row's views and runs the caller's init callback. After
 * that, onBindViewHolder writes the item's name, freight, points and count and sets the image.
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

import com.nc.liteapp.R
import com.nc.liteapp.module.personal.userinfo.data.MyDeliveringGoodsBean

class DeliveringGoodsAdapter(val context: Context,
                             val layoutResourceId:Int,
                             val items: ArrayList<MyDeliveringGoodsBean>,
                             val layoutManager: LinearLayoutManager,
                             val init: (View, MyDeliveringGoodsBean, Int) -> Unit
                    ) :  RecyclerView.Adapter<DeliveringGoodsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId,parent,false),init)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // This has to come first because it assigns the lateinit view fields read on the following
        // lines. Skipping it would throw UninitializedPropertyAccessException.
        holder.bindForecast(items[position],position)
        holder.goodsName.text = items[position].name
        holder.goodsFreight.text = items[position].freight
        holder.goodsPoints.text = items[position].point
        holder.goodsCount.text = items[position].count
        // Every row gets this same image resource, whatever the item.
        holder.goodsImage.setImageResource(R.mipmap.good_item)

    }

    override fun getItemCount(): Int  = items.size



    class ViewHolder(itemView: View, val init: (View, MyDeliveringGoodsBean,Int) -> Unit) : RecyclerView.ViewHolder(itemView)
    {
        lateinit var goodsName : TextView
        lateinit var goodsFreight : TextView
        lateinit var goodsPoints : TextView
        lateinit var goodsCount : TextView
        lateinit var goodsImage : ImageView


        /**
         * layoutResourceId must contain all five ids looked up here. init receives the row view,
         * the item and its position, and runs before the adapter writes its texts.
         */
        fun bindForecast(item: MyDeliveringGoodsBean,position: Int) {

            goodsName = itemView.findViewById(R.id.delivery_goods_name)
            goodsFreight = itemView.findViewById(R.id.delivery_goods_freight)
            goodsPoints = itemView.findViewById(R.id.delivery_goods_points)
            goodsCount = itemView.findViewById(R.id.delivery_goods_count)
            goodsImage = itemView.findViewById(R.id.delivery_goods_image)
            init(itemView,item,position)
        }
    }
}
