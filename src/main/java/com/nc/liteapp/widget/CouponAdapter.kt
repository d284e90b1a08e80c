/*
 * Shows a list of coupons in a RecyclerView, building one row per MyCouponsBean from a
 * caller-supplied layout. onCreateViewHolder inflates that layout and hands the caller's init
 * callback to each ViewHolder. onBindViewHolder first calls bindForecast, which looks up the row's
 * views and runs init, then fills in the texts and picks colours and an image from the coupon's
 * type and status. The adapter reads the items list directly, so changes to it show only after the
 * usual RecyclerView notify calls.
 */
package com.nc.liteapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nc.liteapp.R
import com.nc.liteapp.module.personal.coupons.data.MyCouponsBean

/**
 * init is called once per bind with the row view, its bean and its position, so the caller can add
 * its own handling. layoutResourceId must contain every view id that bindForecast looks up.
 */
class CouponAdapter(val context: Context,
                    val layoutResourceId:Int,
                    val items: ArrayList<MyCouponsBean>,
                    val layoutManager: LinearLayoutManager,
                    val init: (View, MyCouponsBean, Int) -> Unit
                    ) :  RecyclerView.Adapter<CouponAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId,parent,false),init)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This must run first because it assigns the holder's lateinit view fields. Reading them
        // before it would throw UninitializedPropertyAccessException.
        holder.bindForecast(items[position],position)

        holder.couponDescription.text = items[position].description
        holder.couponNum.text = items[position].num.toString()
        // The stored period gets the day suffix, so 30 is shown as "30天".
        holder.couponPeriodOfValidity.text = "${items[position].periodOfValidity}天"
        holder.couponWorkingCondition.text = items[position].workingCondition

        // Type 1 shows a cash coupon with "¥", blue status text and a blue image. Type 2 shows a
        // free-trial coupon with "m", orange status text and an orange image. Any other value
        // leaves these views as they were.
        when(items[position].type){
            1 ->{holder.couponType.text = "现金券 "
                holder.couponNumType.text = "¥"
                holder.couponStatus.setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                holder.couponView.setImageResource(R.mipmap.coupon_right_blue)}
            2 ->{holder.couponType.text = "免费体验券 "
                holder.couponNumType.text = "m"
                holder.couponStatus.setTextColor(ContextCompat.getColor(context, R.color.text_orange))
                holder.couponView.setImageResource(R.mipmap.coupon_right_orange)}
        }

        // This runs after the type branch on purpose. A used coupon (status 1) replaces the type's
        // colour and image with gray, while an unused one (status 0) keeps them.
        when(items[position].status){
            0 ->holder.couponStatus.text = "(未使用)"
            1 ->{holder.couponStatus.text = "(已使用)"
                holder.couponStatus.setTextColor(ContextCompat.getColor(context, R.color.grgray))
                holder.couponView.setImageResource(R.mipmap.coupon_right_gray)}

        }


    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View, val init: (View, MyCouponsBean,Int) -> Unit) : RecyclerView.ViewHolder(itemView){

        lateinit var couponDescription : TextView
        lateinit var couponNum : TextView
        lateinit var couponPeriodOfValidity : TextView
        lateinit var couponStatus : TextView
        lateinit var couponType : TextView
        lateinit var couponWorkingCondition : TextView
        lateinit var couponNumType : TextView
        lateinit var couponView : ImageView


        /**
         * The views are looked up again on every bind. init runs before onBindViewHolder sets its
         * texts, so any text init writes to these same views gets overwritten.
         */
        fun bindForecast(item: MyCouponsBean,position: Int) {
            with(itemView) {

                couponDescription = itemView.findViewById(R.id.coupon_description)
                couponNum = itemView.findViewById(R.id.coupon_num)
                couponPeriodOfValidity = itemView.findViewById(R.id.coupon_period_of_validity)
                couponStatus = itemView.findViewById(R.id.coupon_status)
                couponType = itemView.findViewById(R.id.coupon_type)
                couponWorkingCondition = itemView.findViewById(R.id.coupon_working_condition)
                couponNumType = itemView.findViewById(R.id.coupon_num_type)
                couponView = itemView.findViewById(R.id.coupon_view_type)
                //自定义方法
                init(itemView,item,position)
            }
        }


    }
}
