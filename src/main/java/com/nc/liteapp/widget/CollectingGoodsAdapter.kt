/*
 * Lists orders waiting to be received, with a row for each order showing goods name, count, price,
 * freight and a confirm button. Tapping a row opens CollectingDetailActivity with the order's
 * orderForGoodsId. Tapping the button sends a PUT that sets the order to status 3, and a 200 reply
 * removes that order from items and tells the RecyclerView. updateList adds a page of orders and
 * stores hasMore. resetDatas swaps in an empty list and sends no notification, so the view only
 * catches up on a later notify.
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
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.module.home.shoppingmall.CollectingDetailActivity
import com.nc.liteapp.module.personal.userinfo.data.MyOrderListItemBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil

/**
 * usefulness：收货列表适配器
 */
class CollectingGoodsAdapter(
    val context: Context,
    val layoutResourceId: Int,
    var items:ArrayList<MyOrderListItemBean>,
    val layoutManager: LinearLayoutManager,
    val init: View.(MyOrderListItemBean, Int) -> Unit) : RecyclerView.Adapter<CollectingGoodsAdapter.ViewHolder>() {

    var isFadeTips : Boolean = false
        private set
    private var normalType = 0
    private val footType =1
    /**
     * Holds the last hasMore value given to updateList.
     */
    private var hasMore  =true  // 是否有更多数据
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       return ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId, parent, false), init)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // bindForecast assigns the lateinit view fields and runs init, so it must come before the
        // text assignments below.
        holder.bindForecast(items[position], position)
        holder.bindForecast(items[position], position)
        holder.goodsCount.text = items[position].orderNums.toString()
        holder.goodsName.text = items[position].good.goodName
        holder.goodsPoints.text = items[position].good.integral.toString() + "积分"
        // An integral of 0 means the price is shown in money. With integral 0 and unitPrice 12.5
        // this shows "12.5元", and with integral 30 it shows "30积分".
        when(items[position].good.integral){
            0 ->{
                holder.goodsPoints.text = items[position].good.unitPrice.toString() + "元"
            }
            else ->{
                holder.goodsPoints.text = items[position].good.integral.toString() + "积分"
            }
        }
        Glide.with(context).load(items[position].good.goodPictures).into(holder.goodsImage)
        // Exact comparison, so a carriage of 0.0 shows 免运费 and 8.0 shows "8.0元".
        if(items[position].good.carriage == 0.0){
            holder.goodsFreight.text  = "免运费"
        }else{
            holder.goodsFreight.text  = items[position].good.carriage.toString() + "元"
        }

        // The lambda keeps the position from this bind and reads items at that index when tapped.
        holder.itemView.setOnClickListener{

            var bundle = Bundle()
            bundle.putInt("orderForGoodsId",items[position].orderForGoodsId)
            ISkipActivityUtil.startIntent(context, CollectingDetailActivity::class.java,bundle)
        }
        holder.confirmReceipt.setOnClickListener{
            // The order object is kept so that the reply can find it again with indexOf (equals),
            // whatever index it has by then.
            val order = items[position]
            // The request is tagged with the adapter, because this inside the lambda is the
            // adapter, so OkGo can cancel it by that tag.
            OkGo.put<ResObject<String>>(BuildConfig.DOMAIN_API + "order")  //修改订单
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("orderForGoodsId",items[position].orderForGoodsId)
                .params("status",3)
                .execute(object : JsonCallback<ResObject<String>>() {
                    override fun onSuccess(response: Response<ResObject<String>>) {


                        // A null body throws here, and codes other than 200 leave the list
                        // unchanged.
                        when(response.body()!!.code){

                            200 ->{
                                // 刷新数据源并移除被点击的条目, at the index it has now (an earlier
                                // answer may have moved it)
                                val position = items.indexOf(order)
                                // Returns -1 if the order is gone, for example after resetDatas
                                // swapped in a new list, and then nothing is removed.
                                if (position < 0) return
                                items.removeAt(position)
                                notifyItemRemoved(position)
                                // Rebinds the rows after the removed one so their listeners get
                                // new positions. Removing index 2 of 5 leaves 4 items and rebinds
                                // indexes 2 to 3.
                                notifyItemRangeChanged(position, items.size - position)
                            }
                        }

                    }

                    // On failure the order stays in the list and only a toast is shown.
                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context,"网络错误")
                    }

                })

        }
    }

    override fun getItemCount(): Int {

        return items.size
    }

    class ViewHolder(itemView: View,val init: View.(MyOrderListItemBean, Int) -> Unit):RecyclerView.ViewHolder(itemView) {

        lateinit var  goodsName:TextView
        lateinit var  goodsPoints:TextView
        lateinit var  goodsFreight:TextView
        lateinit var  goodsCount:TextView
        lateinit var  goodsImage:ImageView
        lateinit var  confirmReceipt:Button

        /**
         * The views are looked up again on every bind, and init runs last so it can override the
         * fields set here.
         */
        fun bindForecast(item: MyOrderListItemBean, position: Int) {

            with(itemView){
                goodsName = findViewById<TextView>(R.id.collecting_goods_name)
                goodsFreight = findViewById<TextView>(R.id.collecting_goods_freight)
                goodsPoints = findViewById<TextView>(R.id.collecting_goods_points)
                goodsCount = findViewById<TextView>(R.id.collecting_goods_count)
                goodsImage = findViewById<ImageView>(R.id.collecting_goods_image)
                confirmReceipt = findViewById<Button>(R.id.confirm_receipt)
                 init(item,position)
            }

        }
    }

    fun resetDatas(){
        // No notification is sent, so the RecyclerView still holds the old item count until
        // something calls notify.
        items = ArrayList()
    }

    fun updateList(newDatas:ArrayList<MyOrderListItemBean>?,hasMore: Boolean){
        // A null newDatas adds nothing, but hasMore is still stored and the whole list is
        // refreshed.
        if(newDatas != null){
            items.addAll(newDatas)
        }
        //刷新数据后，通知是否还有更多
        this.hasMore = hasMore
        notifyDataSetChanged()
    }
}
