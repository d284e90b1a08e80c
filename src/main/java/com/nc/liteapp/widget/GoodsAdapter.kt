/*
 * Shows a grid of goods, each cell with a name, a number and a picture, and opens
 * GoodsDetailsActivity with the tapped item's fields in a Bundle. goodsType picks the number: 1
 * shows points (integral) and 2 shows the unit price. The same goodsType value is passed on to the
 * detail screen. As in the bind flow, bindForecast looks up the views and runs init before the
 * adapter sets the text, the image and the click handler.
 */
package com.nc.liteapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.nc.liteapp.module.home.shoppingmall.GoodsDetailsActivity
import com.nc.liteapp.module.home.shoppingmall.data.GoodsDetailsBean
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.sharedmassagechair.R

class GoodsAdapter(val context: Context, val layoutResourceId: Int, val items: ArrayList<GoodsDetailsBean>,
                   val layoutManager: GridLayoutManager, val goodsType: Int, val init: (View, GoodsDetailsBean, Int) -> Unit) : RecyclerView.Adapter<GoodsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        return ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId, parent, false), init)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This call comes first because goodsName, goodsPoint and goodsPicture are lateinit and
        // are only set inside bindForecast.
        holder.bindForecast(items[position], position)
        holder.goodsName.text = items[position].goodName
        when (goodsType){
             1 -> holder.goodsPoint.text = items[position].integral.toString()
             // toInt truncates toward zero, so a unitPrice of 19.99 shows "19". Any goodsType
             // other than 1 or 2 writes no text here.
             2 -> holder.goodsPoint.text = items[position].unitPrice.toInt().toString()
        }

        Glide.with(context).load(items[position].goodPictures).into(holder.goodsPicture)

        // Stores the adapter position as it was at bind time.
        holder.itemView.tag = position
        // A new listener is set on every bind, so a recycled cell opens the item it currently
        // shows. The position is captured at bind time, and items is read again when the click
        // happens.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The key names and value types must match what the receiving screen reads from
                // its extras. Renaming one here needs the same change on that side.
                val bundle: Bundle = Bundle()
                bundle.putDouble("carriage", items[position].carriage)
                bundle.putString("color", items[position].color)
                bundle.putInt("goodId", items[position].goodId)
                bundle.putString("goodName", items[position].goodName)
                bundle.putString("goodPicture", items[position].goodPictures)
                bundle.putInt("integral", items[position].integral)
                bundle.putDouble("unitPrice", items[position].unitPrice)
                bundle.putString("goodDetail", items[position].goodDetail)
                bundle.putInt("goodsType", goodsType)
                ISkipActivityUtil.startIntent(context, GoodsDetailsActivity::class.java, bundle)
            }
        })

    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View, val init: (View, GoodsDetailsBean, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        lateinit var goodsName: TextView
        lateinit var goodsPoint: TextView
        lateinit var goodsPicture: ImageView

        fun bindForecast(item: GoodsDetailsBean, position: Int) {
            goodsName = itemView.findViewById(R.id.goods_name)
            goodsPoint = itemView.findViewById(R.id.goods_point)
            goodsPicture = itemView.findViewById(R.id.goods_picture)
            init(itemView, item, position)
        }
    }
}
