/*
 * Shows a list of strings as selectable buttons in a RecyclerView, with one selected row drawn
 * blue and the rest gray. Binding has the holder look up its TextView and run the supplied init
 * callback, then sets the text, the tag and the colors. Touching a row sends its string to
 * mHandler as Message.obj and repaints every row the layout manager currently has laid out.
 * mSelectedPos is shared between binding and the touch listener, so rows that scroll into view
 * later also get the right color.
 */
package com.nc.liteapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nc.liteapp.R
import java.util.ArrayList

class ColorBtnAdapter(val context: Context,
                      val layoutResourceId: Int,
                      val items: ArrayList<String>,
                      val layoutManager: LinearLayoutManager,val mHandler:Handler,val init:(View,String,Int)->Unit) :
        RecyclerView.Adapter<ColorBtnAdapter.ViewHolder>(){


    /**
     * Index of the highlighted row. It starts at 0, so the first item is selected and posted
     * before any touch, and it changes only on ACTION_DOWN.
     */
    var mSelectedPos = 0
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): ViewHolder {
        val view= LayoutInflater.from(context).inflate(layoutResourceId,parent,false)
        return ViewHolder(view,init)
    }
    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder:ViewHolder,position:Int){
        holder.bindForecast(items[position],position)
        holder.button.text=items[position]
        // The tag stores the bound position so the touch handler can read back which row was
        // touched.
        holder.itemView.tag=position
        // The selected row (the first until another is touched) is drawn blue and posted again;
        // any other row, possibly a recycled blue one, is drawn gray.
        when{
            (position == mSelectedPos) -> {
                holder.button.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.button.setBackgroundResource(R.drawable.btn_frame_blue)
                // The message keeps Message's default what of 0, so the handler gets the selected
                // string each time that row is bound, for example on first layout.
                val msg=Message()
                msg.obj=items[position]
                mHandler.sendMessage(msg)



            }
            else -> {
                holder.button.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                holder.button.setBackgroundResource(R.drawable.btn_frame_gray)
            }}
        // A new listener replaces the old one on every bind, and it captures this bind's position
        // for items[position].
        holder.itemView.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                Log.e("button","press")



                when(event?.action){
                    MotionEvent.ACTION_DOWN->{
                        //此处处理点击事件
                        val msg=Message()
                        msg.obj=items[position]
                        mHandler.sendMessage(msg)
                        Log.e("color",items[position])
                        // This must be set before the loop, which compares each laid-out row
                        // against it.
                        mSelectedPos= holder.itemView.tag as Int
                        // Highlight the selected button and reset the others
                        for ( i in 0..(items.size-1))
                        {val copyView=layoutManager.findViewByPosition(i)?.findViewById<TextView>(R.id.select_color_btn) ?: continue
                            if(mSelectedPos!=i)
                            {
                                copyView.setTextColor(ContextCompat.getColor(context, R.color.text_black))
                                copyView.setBackgroundResource(R.drawable.btn_frame_gray)
                            }
                            else
                            {
                                copyView.setTextColor(ContextCompat.getColor(context, R.color.white))
                                copyView.setBackgroundResource(R.drawable.btn_frame_blue)
                            }
                        }


                    }
                    MotionEvent.ACTION_BUTTON_PRESS->{
                        Log.e("button","buttonpress")

                    }



                }
                // Returning true consumes every touch event, so the view's own touch and click
                // handling never runs.
                return true
            }
        })

    }

    override fun getItemCount():Int{
        return items.size
    }


    /**
     * The holder keeps only the button lookup and the caller's init hook; all colors and text are
     * set by the adapter.
     */
    class ViewHolder(itemView: View,val init: (View, String,Int)->Unit):RecyclerView.ViewHolder(itemView) {
        @SuppressLint("WrongViewCast")
        fun bindForecast(item: String,position: Int){
            with(item){
                button=itemView.findViewById<View>(R.id.select_color_btn) as TextView
                init(itemView,item,position)
            }
        }
        /**
         * This is lateinit, so onBindViewHolder must call bindForecast before it reads button, or
         * the read throws UninitializedPropertyAccessException.
         */
        lateinit var button: TextView



    }
}
