/*
 * Shows a list of order items in a RecyclerView, one row per MyOrderListItemBean, with the goods'
 * name, count, price or points, freight and picture. Tapping a row opens DeliveringDetailActivity
 * with that item's orderForGoodsId. For each row, onBindViewHolder first calls bindForecast, which
 * looks up the row's views and runs the caller's init callback, and then fills those views. For
 * paging, resetDatas replaces the backing list and updateList appends a page and redraws.
 */
package com.nc.liteapp.widget

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.nc.liteapp.R
import com.nc.liteapp.module.home.shoppingmall.DeliveringDetailActivity
import com.nc.liteapp.module.personal.userinfo.data.MyOrderListItemBean
import com.nc.liteapp.utils.ISkipActivityUtil

class OrderItemAdapter(val context: Context, val layoutResourceId: Int,
                        var items: java.util.ArrayList<MyOrderListItemBean>, val layoutManager: LinearLayoutManager, val init: (View, MyOrderListItemBean, Int) -> Unit) : RecyclerView.Adapter<OrderItemAdapter.ViewHolder>() {

    var isFadeTips = false
        private set
    private var normalType = 0

    private val footType = 1

    private var hasMore = true        // 变量，是否有更多数据

    /**
     * Every row is inflated from layoutResourceId without attaching it to the parent, which the
     * RecyclerView needs; this layout must contain all five delivery_goods_* ids.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutResourceId, parent, false)
        return ViewHolder(view, init)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bindForecast has to run first because it assigns the lateinit view fields read below;
        // reading them earlier would throw UninitializedPropertyAccessException.
        holder.bindForecast(items[position], position)
        holder.goodsCount.text=items[position].orderNums.toString()
        holder.goodsName.text=items[position].good.goodName
        // An integral of 0 means the goods are priced in money. For example, integral 0 with
        // unitPrice 12.5 shows "12.5元", and integral 200 shows "200积分".
        when(items[position].good.integral){
            0->holder.goodsPoints.text=items[position].good.unitPrice.toString()+"元"
            else ->holder.goodsPoints.text=items[position].good.integral.toString()+"积分"
        }
        Glide.with(context).load(items[position].good.goodPictures).into(holder.goodsImage)
        // This is an exact Double comparison: a carriage of 0.0 shows free shipping, and 5.0 shows
        // "5.0元".
        if(items[position].good.carriage==0.0){
            holder.goodsFreight.text="免运费"
        }else{
            holder.goodsFreight.text=items[position].good.carriage.toString()+"元"
        }
        // The listener is replaced on every bind and reads items[position] for the position
        // captured here, at click time.
        holder.itemView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(it:View){
                val bundle = Bundle()
                bundle.putInt("orderForGoodsId",items[position].orderForGoodsId)
                ISkipActivityUtil.startIntent(context,DeliveringDetailActivity::class.java,bundle)
            }
        })
    }

    /**

     * 条目总数
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**

     * 删除原有数据
     */
    fun resetDatas() {
        // The list is swapped without a notify, so the RecyclerView only sees the change when
        // updateList later calls notifyDataSetChanged.
        items= ArrayList()
    }

    /**
     * 更新数据，追加到原有数据之后
     * @param newDatas 新数据
     * @param hasMore 是否有更多数据
     */
    fun updateList(newDatas: java.util.ArrayList<MyOrderListItemBean>?, hasMore: Boolean) {
        // A null page appends nothing, but hasMore is still stored and the list is still redrawn.
        if (newDatas != null) {
            items.addAll(newDatas)
        }
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    /**

     * 自定义的ViewHolder，持有每个Item的的所有界面元素

     */
    class ViewHolder(view: View, val init: (View, MyOrderListItemBean, Int) -> Unit) : RecyclerView.ViewHolder(view) {

        /**
         * The views are looked up again on every bind. The init callback receives the row view
         * after the lookups, so it can read or change the same views.
         */
        fun bindForecast(item: MyOrderListItemBean, position: Int) {
            with(item) {
                goodsName = itemView.findViewById<View>(R.id.delivery_goods_name) as TextView
                goodsFreight = itemView.findViewById<View>(R.id.delivery_goods_freight) as TextView
                goodsPoints = itemView.findViewById<View>(R.id.delivery_goods_points) as TextView
                goodsCount = itemView.findViewById<View>(R.id.delivery_goods_count) as TextView
                goodsImage = itemView.findViewById<View>(R.id.delivery_goods_image) as ImageView
                init(itemView, item, position)
            }
        }

        /**
         * These fields are usable only after the first bindForecast call on this holder.
         */
        lateinit var goodsName: TextView
        lateinit var goodsFreight: TextView
        lateinit var goodsPoints: TextView
        lateinit var goodsCount: TextView
        lateinit var goodsImage: ImageView
    }
}
