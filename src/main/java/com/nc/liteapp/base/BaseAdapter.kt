/*
 * Generic RecyclerView adapter: every row inflates the same layout, and all binding is handed to
 * the init lambda, which runs with the row's view as receiver and gets the item and its position.
 */
package com.nc.liteapp.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class BaseAdapter<T>(val context: Context, val layoutResourceId: Int, val items: List<T>, val init: View.(T,Int)->Unit)
    : RecyclerView.Adapter<BaseAdapter.ViewHolder<T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        // Passing parent with attachToRoot false lets the row's layout params come from the
        // RecyclerView, which does the attaching itself.
        return ViewHolder(LayoutInflater.from(context).inflate(layoutResourceId, parent, false),init)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) = holder.bindForecast(items[position],position)

    override fun getItemCount(): Int = items.size

    class ViewHolder<in T>(view: View,val init: View.(T,Int)->Unit) : RecyclerView.ViewHolder(view) {

        fun bindForecast(item: T,position:Int) = with(itemView) {
            init(item,position)
        }
    }
}
