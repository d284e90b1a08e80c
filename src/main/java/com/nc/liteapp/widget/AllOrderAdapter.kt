/*
 * A RecyclerView adapter that shows order rows in one of three layouts, chosen by each order's
 * status: 1, 2, or any other value. Each bind first looks up the row's views for that status and
 * runs the caller's init callback. It then fills in the goods name, count, price or points,
 * picture and freight, and sets click handlers. Those handlers open a detail screen, or send an
 * OkGo request to confirm receipt or delete the order. Server answers change items in place.
 * updateList appends a page of items and redraws every row, while resetDatas swaps in an empty
 * list.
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
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.module.home.shoppingmall.CollectingDetailActivity
import com.nc.liteapp.module.home.shoppingmall.CompleteDetailActivity
import com.nc.liteapp.module.home.shoppingmall.DeliveringDetailActivity
import com.nc.liteapp.module.personal.userinfo.data.MyOrderListItemBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil

/**
 * The three layout ids serve status 1, status 2 and every other status, in that order. items is
 * replaced by resetDatas and changed in place by updateList and the request callbacks.
 */
class AllOrderAdapter(val context: Context, val firstLayoutResourceId: Int, val secondLayoutResourceId: Int, val thirdLayoutResourceId: Int, var items: ArrayList<MyOrderListItemBean>, val layoutManager: LinearLayoutManager, val addressView: LinearLayout, val emptyView: LinearLayout, val init: (View, MyOrderListItemBean, Int) -> Unit) : RecyclerView.Adapter<AllOrderAdapter.ViewHolder>() {
    var isFadeTips = false
        private set
    private var normalType = 0
    private val footType = 1
    private var hasMore = true //控制当前是否还存在更多数据待拉取

    /**
     * viewType comes from getItemViewType. 1 inflates the first layout, 2 the second, and anything
     * else the third. Every holder shares the same init callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(firstLayoutResourceId, parent, false)
                return ViewHolder(view, init)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(secondLayoutResourceId, parent, false)
                return ViewHolder(view, init)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(thirdLayoutResourceId, parent, false)
                return ViewHolder(view, init)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This call must come first, because it assigns the holder's lateinit view fields for this
        // item's status. Reading goodsName before any assignment would throw
        // UninitializedPropertyAccessException.
        holder.bindForecast(items[position], position)
        holder.goodsName.text = items[position].good.goodName
        holder.goodsNum.text = items[position].orderNums.toString()
        // Zero points means the goods is paid in money. For example, integral 0 with unitPrice 25
        // shows "25元", while integral 300 shows "300积分".
        when (items[position].good.integral) {
            0 -> {
                holder.goodsPoint.text = "${items[position].good.unitPrice}元"
            }
            else -> {
                holder.goodsPoint.text = "${items[position].good.integral}积分"
            }
        }
        Glide.with(context)
                .load(items[position].good.goodPictures)
                .into(holder.goodsPicture)
        // An exact Double comparison. A carriage of 0.0 shows "免运费", and 12.5 shows "12.5元".
        if (items[position].good.carriage == 0.00) {
            holder.goodsFreight.text = "免运费"
        } else {
            holder.goodsFreight.text = "${items[position].good.carriage}元"
        }
        // Statuses other than 1, 2 and 3 still get the third layout from getItemViewType, but no
        // click listeners are set here.
        when (items[position].status) {
            1 -> {
                holder.itemView.setOnClickListener {
                    val bundle = Bundle()
                    // Every detail screen receives the order id under the key "orderForGoodsId".
                    bundle.putInt("orderForGoodsId", items[position].orderForGoodsId)
                    ISkipActivityUtil.startIntent(context, DeliveringDetailActivity::class.java, bundle)
                }
            }
            2 -> {
                holder.confirmReceipt.setOnClickListener {
                    confirmReceipt(items[position].orderForGoodsId)
                    // The two spacer views are hidden as soon as the request is sent, without
                    // waiting for its response; they stay in the row for its next bind to find.
                    holder.emptyview1.visibility = View.GONE
                    holder.emptyview2.visibility = View.GONE
                }
                holder.itemView.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putInt("orderForGoodsId", items[position].orderForGoodsId)
                    ISkipActivityUtil.startIntent(context, CollectingDetailActivity::class.java, bundle)
                }
            }
            3 -> {
                holder.deleteOrder.setOnClickListener {
                    // The item is captured at click time, so the success callback can look it up
                    // again by equality rather than by the possibly stale bound position.
                    val order = items[position]
                    // Sends a DELETE with the id as a query parameter, tagged with the adapter
                    // instance.
                    OkGo.delete<ResObject<String>>(BuildConfig.DOMAIN_API + "order?orderForGoodsId=${items[position].orderForGoodsId}")
                            .tag(this)
                            .execute(object : JsonCallback<ResObject<String>>() {
                                override fun onSuccess(response: Response<ResObject<String>>) {
                                    // The row is removed from the list and announced at the index
                                    // it has now (an earlier answer may have moved it); the rows
                                    // after it are rebound to their new positions.
                                    val position = items.indexOf(order)
                                    // The order may no longer be in the list, for example after
                                    // resetDatas. The row is removed on any response JsonCallback
                                    // passes to onSuccess; the body's code is not read here.
                                    if (position < 0) return
                                    items.removeAt(position)
                                    notifyItemRemoved(position)
                                    // With 5 rows and index 1 removed, 4 rows remain and positions
                                    // 1 to 3 are rebound. Their click listeners then capture the
                                    // new indices.
                                    notifyItemRangeChanged(position, items.size - position)
                                }

                                override fun onError(response: Response<ResObject<String>>?) {
                                    super.onError(response)
                                    // On failure the row stays in the list.
                                    ToastUtil.showToast(context, "网络错误")
                                }
                            })
                }
                holder.itemView.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putInt("orderForGoodsId", items[position].orderForGoodsId)
                    ISkipActivityUtil.startIntent(context, CompleteDetailActivity::class.java, bundle)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The three layouts use different view ids, so the fields are reassigned on every bind.
     * confirmReceipt and the spacers are assigned only for status 2, and deleteOrder only for the
     * third branch; onBindViewHolder uses them only in the matching branches.
     */
    class ViewHolder(view: View, val init: (View, MyOrderListItemBean, Int) -> Unit) : RecyclerView.ViewHolder(view) {
        lateinit var goodsNum: TextView
        lateinit var goodsName: TextView
        lateinit var goodsFreight: TextView
        lateinit var goodsPoint: TextView
        lateinit var goodsPicture: ImageView
        lateinit var confirmReceipt: Button
        lateinit var deleteOrder: Button
        lateinit var emptyview1: LinearLayout
        lateinit var emptyview2: LinearLayout
        /**
         * init runs last here but before onBindViewHolder sets the texts and picture. Any value
         * init writes to those same views is therefore overwritten.
         */
        fun bindForecast(item: MyOrderListItemBean, position: Int) {
            when (item.status) {
                1 -> {
                    goodsNum = itemView.findViewById(R.id.delivery_goods_count)
                    goodsName = itemView.findViewById(R.id.delivery_goods_name)
                    goodsFreight = itemView.findViewById(R.id.delivery_goods_freight)
                    goodsPoint = itemView.findViewById(R.id.delivery_goods_points)
                    goodsPicture = itemView.findViewById(R.id.delivery_goods_image)
                }
                2 -> {
                    goodsNum = itemView.findViewById(R.id.collecting_goods_count)
                    goodsName = itemView.findViewById(R.id.collecting_goods_name)
                    goodsFreight = itemView.findViewById(R.id.collecting_goods_freight)
                    goodsPoint = itemView.findViewById(R.id.collecting_goods_points)
                    goodsPicture = itemView.findViewById(R.id.collecting_goods_image)
                    confirmReceipt = itemView.findViewById(R.id.confirm_receipt)
                    emptyview1 = itemView.findViewById(R.id.empty_view1)
                    emptyview2 = itemView.findViewById(R.id.empty_view2)
                }
                else -> {
                    goodsNum = itemView.findViewById(R.id.waiting_send_goods_count)
                    goodsName = itemView.findViewById(R.id.waiting_send_goods_name)
                    goodsFreight = itemView.findViewById(R.id.waiting_send_goods_freight)
                    goodsPoint = itemView.findViewById(R.id.waiting_send_goods_points)
                    goodsPicture = itemView.findViewById(R.id.waiting_send_goods_image)
                    deleteOrder = itemView.findViewById(R.id.delete_order)
                }
            }

            init(itemView, item, position)
        }
    }

    /**
     * This mapping must match onCreateViewHolder. Status 1 gives 1, status 2 gives 2, and any
     * other status, such as 0 or 4, gives 3.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].status) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            else -> {
                3
            }
        }
    }

    fun resetDatas() {
        // Nothing is notified here. The next updateList calls notifyDataSetChanged, which brings
        // the view in line with the list. Pending delete callbacks will no longer find their order
        // in the new list.
        items = arrayListOf()
    }

    /**
     * 更新数据集
     */
    fun updateList(newDatas: ArrayList<MyOrderListItemBean>?, hasMore: Boolean) {
        // A null page adds nothing, but hasMore is still recorded and every row is redrawn. Items
        // are appended, so a fresh load needs resetDatas first.
        newDatas?.let {
            items.addAll(it)
        }
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    // 确认收货
    fun confirmReceipt(orderForGoodsId: Int) {
        // Sends a PUT that moves the order to status 3, with the current user's id sent as a Long.
        // The request is tagged with the adapter instance.
        OkGo.put<ResObject<String>>(BuildConfig.DOMAIN_API + "order")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("orderForGoodsId", orderForGoodsId)
                .params("status", 3)
                .execute(object : JsonCallback<ResObject<String>>() {
                    override fun onSuccess(response: Response<ResObject<String>>) {
                        // The row becomes a completed order once the server has moved it.
                        when (response.body().code) {
                            // Only a body code of 200 changes the row. copy builds a new item with
                            // status 3, so getItemViewType now returns 3. notifyItemChanged then
                            // rebinds the row with the third layout and its delete button.
                            200 -> {
                                val i = items.indexOfFirst { it.orderForGoodsId == orderForGoodsId }
                                // The order may have been removed or the list reset while the
                                // request was pending, in which case nothing is updated.
                                if (i >= 0) {
                                    items[i] = items[i].copy(status = 3)
                                    notifyItemChanged(i)
                                }
                            }
                            else -> ToastUtil.showToast(context, "确认收货失败")
                        }
                    }

                    // The spacers hidden at click time stay hidden until the row is rebound.
                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context, "网络错误")
                    }
                })
    }
}
