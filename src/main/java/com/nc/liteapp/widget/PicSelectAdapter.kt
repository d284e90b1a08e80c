/*
 * Feeds a grid of picture cells where the literal string "+" marks an add cell. That cell is drawn
 * with defaultPic and has its delete icon hidden. Any other entry is loaded with rounded corners
 * and shows the delete icon. Taps on pictures and on delete icons go to the two callback
 * interfaces, each getting the row view, the whole list and the position. The owner supplies and
 * changes the list through setData and must call notifyDataSetChanged itself.
 */
package com.nc.liteapp.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.nc.liteapp.R
import com.nc.liteapp.utils.GlideUtil
import com.nc.liteapp.utils.UrlUtil

class PicSelectAdapter(private var mList: List<String>?, private val setOnPicSelectClick: SetOnPicSelectClick, private val setOnRemoveClick: SetOnRemoveClick, private val context: Context) : RecyclerView.Adapter<PicSelectAdapter.MyHolder>() {

    interface SetOnRemoveClick {
        fun onRemoveClick(view: View, o: Any, pos: Int)
    }

    interface SetOnPicSelectClick {
        fun onPicSelectClick(view: View, o: Any, pos: Int)
    }

    internal var max = 0
    internal var isPic = true

    internal var defaultPic: String

    init {
        // The default_pic resource is turned into a string by UrlUtil, so GlideUtil loads it the
        // same way as a picture entry.
        defaultPic = UrlUtil.resUrl(context, R.mipmap.default_pic)
    }

    fun setDefaultPic(defaultPic: String) {
        this.defaultPic = defaultPic
    }

    /**
     * This only replaces the reference; it does not notify, so the owner must refresh the grid.
     */
    fun setData(mList: List<String>) {
        this.mList = mList
    }

    fun setMax(max: Int) {
        this.max = max
    }

    fun setIsPic(isPic: Boolean) {
        this.isPic = isPic
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var delete_iv: ImageView? = null
        var content_iv: ImageView? = null

        init {
            // The nullable cast allows a layout without delete_iv, which is why every use below
            // checks for null.
            delete_iv = view.findViewById<View>(R.id.delete_iv) as ImageView?
            content_iv = view.findViewById<View>(R.id.content_iv) as ImageView?
        }
    } //end class MyHolder


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_grid_pic, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // A tap on the "+" cell calls neither callback; only picture cells reach onPicSelectClick.
        holder.itemView.setOnClickListener { view ->
            if (mList!![position] == "+") {
                // the "+" cell triggers no callback
                if (isPic) {
                } else {
                }
            } else {
                setOnPicSelectClick.onPicSelectClick(holder.itemView, mList!!, position)
            }
        }
        if (null != holder.delete_iv) {
            // The removal callback gets the position bound here, so the owner must refresh after
            // removing or later taps use stale positions.
            holder.delete_iv!!.setOnClickListener { view -> setOnRemoveClick.onRemoveClick(holder.itemView, mList!!, position) }
        }
        if (mList!![position] == "+") {
            if (null != holder.delete_iv) {
                holder.delete_iv!!.visibility = View.GONE
            }
            GlideUtil.showPic(context, defaultPic, holder.content_iv!!)
        } else {
            GlideUtil.showPicCorner(context, mList!![position], holder.content_iv!!)
            if (null != holder.delete_iv) {
                holder.delete_iv!!.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list yields zero cells.
        return if (null != mList) mList!!.size else 0
    }
}
