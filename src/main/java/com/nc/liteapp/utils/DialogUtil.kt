package com.nc.liteapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.TextView
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.module.home.shoppingmall.data.BuyGoodsBean
import com.nc.liteapp.widget.ColorBtnAdapter

object DialogUtil {
    /**
     * Shows a "加载中..." dialog; the caller dismisses it.
     */
    fun showLoadingDialog(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * Asks to turn Bluetooth on; "打开" turns it on through the app's Bluetooth client.
     */
    fun showBluetoothDialog(activity: Activity): Dialog {
        return AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("蓝牙未开启，是否打开蓝牙？")
                .setPositiveButton("打开") { _, _ -> MyApplication.instance.bluetoothClient.openBluetooth() }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * Style and quantity picker. The styles are the bundle's "color", separated by commas; the
     * first is selected at the start and the quantity starts at 1. "确定" sends handler a message
     * whose obj is BuyGoodsBean(style, quantity).
     */
    fun selectBuy(activity: Activity, handler: Handler, bundle: Bundle): Dialog {
        val view = activity.layoutInflater.inflate(R.layout.dialog_select_buy, null)
        val colors = ArrayList(bundle.getString("color", "").split(",", "，").map { it.trim() }.filter { it != "" })
        val buy = BuyGoodsBean(if (colors.isEmpty()) "" else colors[0], 1)
        val colorView = view.findViewById<RecyclerView>(R.id.select_buy_color_view)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        colorView.layoutManager = layoutManager
        // ColorBtnAdapter posts the touched style's name as Message.obj.
        val colorHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                buy.color = msg.obj as String
            }
        }
        colorView.adapter = ColorBtnAdapter(activity, R.layout.dialog_select_buy_item, colors, layoutManager, colorHandler) { _, _, _ -> }
        val numView = view.findViewById<TextView>(R.id.select_buy_num)
        numView.text = buy.num.toString()
        view.findViewById<View>(R.id.select_buy_minus).setOnClickListener {
            if (buy.num > 1) buy.num--
            numView.text = buy.num.toString()
        }
        view.findViewById<View>(R.id.select_buy_plus).setOnClickListener {
            buy.num++
            numView.text = buy.num.toString()
        }
        return AlertDialog.Builder(activity)
                .setTitle("选择款式及数量")
                .setView(view)
                .setPositiveButton("确定") { _, _ ->
                    val msg = Message.obtain()
                    msg.obj = BuyGoodsBean(buy.color, buy.num)
                    handler.sendMessage(msg)
                }
                .setNegativeButton("取消", null)
                .show()
    }
}
