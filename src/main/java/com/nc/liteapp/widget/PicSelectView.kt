/*
 * Picture picker view that shows a 3-column grid of its own picture list, ending in a "+" add
 * cell. The list starts as just "+". setData replaces the pictures and appends "+", and a delete
 * tap removes that entry. The adapter shares this same list object and is redrawn after every
 * change.
 */
package com.nc.liteapp.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.nc.liteapp.R

import java.util.ArrayList

class PicSelectView : LinearLayout {

    private var pics: ArrayList<String>? = null
    private var adapter: PicSelectAdapter? = null
    private val mList = ArrayList<String>()
    /**
     * This returns the live internal list, including the trailing "+" entry.
     */
    fun getData(): List<String> {
        return mList
    }

    fun setData(mList: MutableList<String>) {
        // The caller's pictures replace the shown ones, and "+" is appended after them; the
        // caller's own list is left as it is.
        this.mList.clear()
        this.mList.addAll(mList)
        this.mList.add("+")
        adapter!!.setData(this.mList)
        adapter!!.notifyDataSetChanged()
    }

    fun setMax(max: Int) {
        // The adapter exists once the constructor has run init, so the setters are safe to call
        // after construction.
        adapter!!.setMax(max)
    }

    fun setIsPic(isPic:Boolean) {
        adapter!!.setIsPic(isPic)
    }

    fun setDefaultPic(defaultPic: String) {
        adapter!!.setDefaultPic(defaultPic)
    }

    /**
     * JvmOverloads generates both the (Context) and the (Context, AttributeSet) constructors, the
     * second being the one used by XML inflation.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initAttributeset(context, attrs, 0)
        init(context)
    }

    private fun initAttributeset(context: Context, attrs: AttributeSet?, defStyle: Int) {

    }

    private fun init(context: Context) {
        // Inflating with a null root drops the layout_* attributes of the inflated root; addView
        // then gives it default LinearLayout parameters.
        val view = LayoutInflater.from(context).inflate(R.layout.pic_gridlayout, null)
        mList.add("+")
        // the grid lives in the inflated layout, which is not attached yet
        val picNsg = view.findViewById<NoScrollGridView>(R.id.pic_nsg)
        // With three columns, four pictures plus "+" lay out as one row of three and one row of
        // two.
        picNsg.layoutManager = GridLayoutManager(context, 3)
        picNsg.isNestedScrollingEnabled = false
        adapter = PicSelectAdapter(mList, object : PicSelectAdapter.SetOnPicSelectClick {
            override fun onPicSelectClick(view: View, o: Any, pos: Int) {

            }
        }, object : PicSelectAdapter.SetOnRemoveClick {
            override fun onRemoveClick(view: View, o: Any, pos: Int) {
                // The adapter holds this same list, so removing here also changes its data; a full
                // refresh then redraws the shifted positions.
                mList.removeAt(pos)
                adapter!!.setData(mList)
                adapter!!.notifyDataSetChanged()
            }
        }, context)
        picNsg.adapter = adapter
        addView(view)
    }
}
