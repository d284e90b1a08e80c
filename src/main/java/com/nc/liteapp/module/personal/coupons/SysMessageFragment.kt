/*
 * Lists notifications using the refresh layout from BaseRefreshFragment and a BaseAdapter bound to
 * this fragment's own list. After the view exists, the RecyclerView is set up, three empty
 * MyCouponsBean items are added and shown, and then request() runs, which only calls the base
 * class version.
 */
package com.nc.liteapp.module.personal.coupons

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseAdapter
import com.nc.liteapp.base.BaseRefreshFragment
import com.nc.liteapp.module.personal.coupons.data.MyCouponsBean

class SysMessageFragment : BaseRefreshFragment() {
    /**
     * The adapter is given this same list object, so adding items here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private var list : MutableList<MyCouponsBean> = mutableListOf()
    private lateinit var adapter : BaseAdapter<MyCouponsBean>
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycleView()
        list.add(MyCouponsBean())
        list.add(MyCouponsBean())
        list.add(MyCouponsBean())
        adapter.notifyDataSetChanged()
        request()
    }

    override fun request() {
        super.request()
    }

    private fun initRecycleView() {
        val linearLayoutManager = LinearLayoutManager(activity)
        // view!! holds only after onCreateView has returned, which is the case when this runs from
        // onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        // 设置禁止嵌套滚动
        view!!.findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        adapter = BaseAdapter(activity!!, R.layout.item_consume_detail_layout, list,  { _, _ -> })
        view!!.findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
    }
}
