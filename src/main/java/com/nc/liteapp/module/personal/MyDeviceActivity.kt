/*
 * Drives a chair over Bluetooth LE from one screen: each button either toggles a feature, picks
 * one of several mutually exclusive programs, or repeats a command every half second while held.
 * Every action ends in sendOrder, which turns an ASCII command string into one or two
 * characteristic writes through the application's shared bluetooth client. onResume is where
 * control starts: only when the app's connect type matches and the link reports state 2 does it
 * store the device address, send the power-on order, set switch and attach the control listeners.
 * The flags switch, status, model, technique and otherMode are shared by all handlers and mirror
 * which buttons are highlighted. A background thread counts remainingTime down once a second,
 * posts each reading to the UI through mHandler, and finishes the activity when the time is used
 * up.
 */
package com.nc.liteapp.module.personal

import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.nc.liteapp.MyApplication.Companion.instance
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.utils.PreferenceUtil
import com.nc.liteapp.utils.ToastUtil
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class MyDeviceActivity : BaseActivity() {
    /**
     * Stop flag for the hold-to-repeat timers; set to true on release, then read and reset to
     * false by whichever timer task ticks next.
     */
    var status: Boolean = false
    /**
     * Gate for every control: set to true in onResume only after the power-on order has been sent,
     * and never set back to false in this class. While false, each button only shows a toast
     * prompt.
     */
    var switch = false
    /**
     * Highlight state of the massage_0ab toggle; true means the blue background is showing and
     * angleOrder[0] was the last order sent from it.
     */
    var zeroswitch = false
    /**
     * Milliseconds left on the countdown, 600000 by default, which is ten minutes. onResume
     * overwrites it from the stored end time before the countdown thread can start, and that
     * thread decrements it in steps of 1000.
     */
    var remainingTime = 10 * 60 * 1000L
    /** The countdown thread; one at a time decrements remainingTime. */
    private var countDown: Thread? = null
    /**
     * Read once from the application instance when the activity is constructed; every sendOrder
     * call in this class passes these two UUIDs.
     */
    var serviceUUID = instance.serviceUUID
    var characterUUID = instance.characterUUID
    /**
     * On/off flags for the toggle buttons, indexed like otherOrder. Only indices 0, 1 and 6 are
     * read by click handlers. Because indices 1 and 6 start as true, the first tap on the wheel or
     * air button takes the off branch and sends its off order.
     */
    var otherMode = booleanArrayOf(false, true, false, false, false, false, true)
    /**
     * Selection flags for the six program buttons, paired by index with modelOrder and modelView.
     * Index 0 starts as true, so tapping program 1 first sends nothing; another program has to be
     * chosen before program 1 can be picked.
     */
    var model = booleanArrayOf(true, false, false, false, false, false)
    /**
     * Selection flags for the seven technique buttons, paired by index with techniqueOrder and
     * techniqueView. Together with model, at most one flag across both arrays is true after any
     * click.
     */
    var technique = booleanArrayOf(false, false, false, false, false, false, false)
    /**
     * Index 0 is the power-on order sent from onResume once the link is up.
     */
    var switchOrder = arrayOf("chair-on&10ab", "chair-offab")
    /**
     * Index 0 is sent by the massage_0ab toggle. Indices 1 to 4 are repeated by the body up, body
     * down, foot up and foot down hold buttons, in that order.
     */
    var angleOrder = arrayOf(
        "massage-0ab", "massage-body-upab", "massage-body-downab", "massage-foot-upab",
        "massage-foot-downab"
    )

    /**
     * Index mapping used by the handlers: 0 hot toggle, 1 wheel toggle, 2 point-up hold, 3
     * power-up hold, 4 power-down hold, 5 point-down hold, 6 air toggle. Point-down sits at 5, so
     * it is not next to point-up.
     */
    var otherOrder = arrayOf(
        "massage-hotonab",
        "massage-wheelonab",
        "massage-point-upab",
        "massage-power-upab",
        "massage-power-downab",
        "massage-point-downab", "massage-aironab"
    )

    /**
     * Entry i is sent when the program button massage_model_(i+1)ab is picked. Each entry is 17
     * characters, so sendOrder writes it in one packet.
     */
    var modelOrder = arrayOf("massage-model-1ab", "massage-model-2ab", "massage-model-3ab", "massage-model-4ab", "massage-model-5ab", "massage-model-6ab")
    /**
     * Entry i is sent by massage_technique_(i+1)ab. Each entry is 21 characters, one over the
     * 20-character limit in sendOrder, so every technique order goes out as two writes.
     */
    var techniqueOrder = arrayOf(
        "massage-technique-1ab", "massage-technique-2ab", "massage-technique-3ab",
        "massage-technique-4ab", "massage-technique-5ab", "massage-technique-6ab",
        "massage-technique-7ab"
    )
    /**
     * Filled by initVar in the same index order as model, so modelView[i] is the view whose
     * background follows model[i].
     */
    var modelView = ArrayList<View>()
    /**
     * Filled by initVar in the same index order as technique, so techniqueView[i] follows
     * technique[i].
     */
    var techniqueView = ArrayList<View>()
    /**
     * Device address read by the hold-button timers. It stays empty until onResume's connected
     * branch sets it, which happens before the touch listener is attached.
     */
    var MAC = ""

    /**
     * Inflates the layout and collects the program and technique views, but attaches only the back
     * button. Control listeners are attached later, in onResume, once the link is confirmed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device)
        // Must follow setContentView, because the lookups in initVar need the inflated layout to
        // find the views.
        initVar()
        var topTitleTv = findViewById<TextView>(R.id.top_title_tv)
        topTitleTv.text = "中医按摩"
        var topBackIv = findViewById<ImageView>(R.id.top_back_iv)
        topBackIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                finish()
            }
        })

    }

    /**
     * Builds modelView and techniqueView from the layout. The insertion order is the contract with
     * the click handlers, which clear highlights by index. These ids come from
     * com.nc.sharedmassagechair.R, while the handlers attach through R.id; the highlighting only
     * lines up when both resolve to the same views.
     */
    fun initVar() {
        var massage_model_1ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_model_1ab)
        var massage_model_2ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_model_2ab)
        var massage_model_3ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_model_3ab)
        var massage_model_4ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_model_4ab)
        var massage_model_5ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_model_5ab)
        var massage_model_6ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_model_6ab)
        modelView.add(massage_model_1ab)
        modelView.add(massage_model_2ab)
        modelView.add(massage_model_3ab)
        modelView.add(massage_model_4ab)
        modelView.add(massage_model_5ab)
        modelView.add(massage_model_6ab)
        var massage_technique_1ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_technique_1ab)
        var massage_technique_2ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_technique_2ab)
        var massage_technique_3ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_technique_3ab)
        var massage_technique_4ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_technique_4ab)
        var massage_technique_5ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_technique_5ab)
        var massage_technique_6ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_technique_6ab)
        var massage_technique_7ab = findViewById<View>(com.nc.sharedmassagechair.R.id.massage_technique_7ab)
        techniqueView.add(massage_technique_1ab)
        techniqueView.add(massage_technique_2ab)
        techniqueView.add(massage_technique_3ab)
        techniqueView.add(massage_technique_4ab)
        techniqueView.add(massage_technique_5ab)
        techniqueView.add(massage_technique_6ab)
        techniqueView.add(massage_technique_7ab)

    }

    /**
     * Attaches every control handler. The MAC parameter shadows the field: click handlers capture
     * the parameter, while BtnTouchListener reads the field. onResume passes the same address it
     * has just stored in the field, so both refer to the same device.
     */
    fun setOnClickListener(MAC: String) {
        // One touch listener instance serves all eight hold buttons and tells them apart by view
        // id.
        var touchlistener = BtnTouchListener()
        var massage_0 = findViewById<FrameLayout>(R.id.massage_0ab)
        // Toggle: the first tap turns the view blue and sends angleOrder[0]; a second tap only
        // turns it grey and sends no order.
        massage_0.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!zeroswitch) {
                        findViewById<FrameLayout>(R.id.massage_0ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        sendOrder(angleOrder[0], MAC, serviceUUID, characterUUID)
                        zeroswitch = true
                    } else {
                        findViewById<FrameLayout>(R.id.massage_0ab).setBackgroundResource(R.drawable.corner_gray_bg)
                        zeroswitch = false
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        })
        // The body and foot buttons use touch instead of click so an order can repeat for as long
        // as the finger stays down; see BtnTouchListener.
        var massage_body_upab = findViewById<FrameLayout>(R.id.massage_body_upab)
        massage_body_upab.setOnTouchListener(touchlistener)
        var massage_body_downab = findViewById<FrameLayout>(R.id.massage_body_downab)
        massage_body_downab.setOnTouchListener(touchlistener)
        var massage_foot_upab = findViewById<FrameLayout>(R.id.massage_foot_upab)
        massage_foot_upab.setOnTouchListener(touchlistener)
        var massage_foot_downab = findViewById<FrameLayout>(R.id.massage_foot_downab)
        massage_foot_downab.setOnTouchListener(touchlistener)

        // One variable is reused for each handler. Each object is attached to its view before the
        // variable is reassigned, so every view keeps its own handler.
        var onclickListenner: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    // Toggle pattern shared by hot, wheel and air: off to on sends the otherOrder
                    // entry and turns the view green; on to off turns it grey and sends a fixed
                    // off string. The flag flips before the off order is sent, but after the on
                    // order.
                    if (!otherMode[0]) {
                        findViewById<LinearLayout>(R.id.massage_hotab).setBackgroundResource(R.drawable.corner_green_bg)
                        sendOrder(otherOrder[0], MAC, serviceUUID, characterUUID)
                        otherMode[0] = true
                    } else {
                        findViewById<LinearLayout>(R.id.massage_hotab).setBackgroundResource(R.drawable.corner_gray_bg)
                        otherMode[0] = false
                        sendOrder("massage-hotoffab", MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_hotab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    // otherMode[1] starts true, so the first tap here takes the else branch: the
                    // view turns grey and the wheel off order is sent.
                    if (!otherMode[1]) {
                        findViewById<LinearLayout>(R.id.massage_wheelab).setBackgroundResource(R.drawable.corner_green_bg)
                        sendOrder(otherOrder[1], MAC, serviceUUID, characterUUID)
                        otherMode[1] = true
                    } else {
                        findViewById<LinearLayout>(R.id.massage_wheelab).setBackgroundResource(R.drawable.corner_gray_bg)
                        otherMode[1] = false
                        sendOrder("massage-wheeloffab", MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_wheelab).setOnClickListener(onclickListenner)
        // These four buttons use the hold-to-repeat touch handler with green highlighting, unlike
        // the toggles around them.
        var massage_point_upab = findViewById<LinearLayout>(R.id.massage_point_upab)
        massage_point_upab.setOnTouchListener(touchlistener)
        var massage_power_upab = findViewById<LinearLayout>(R.id.massage_power_upab)
        massage_power_upab.setOnTouchListener(touchlistener)
        var massage_power_downab = findViewById<LinearLayout>(R.id.massage_power_downab)
        massage_power_downab.setOnTouchListener(touchlistener)
        var massage_point_downab = findViewById<LinearLayout>(R.id.massage_point_downab)
        massage_point_downab.setOnTouchListener(touchlistener)

        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    // Same toggle as hot and wheel, but on index 6, which starts true, so the
                    // first tap sends the air off order.
                    if (!otherMode[6]) {
                        findViewById<LinearLayout>(R.id.massage_airab).setBackgroundResource(R.drawable.corner_green_bg)
                        sendOrder(otherOrder[6], MAC, serviceUUID, characterUUID)
                        otherMode[6] = true
                    } else {
                        findViewById<LinearLayout>(R.id.massage_airab).setBackgroundResource(R.drawable.corner_gray_bg)
                        otherMode[6] = false
                        sendOrder("massage-airoffab", MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_airab).setOnClickListener(onclickListenner)
        // Program pick, repeated for all six buttons with only the index changing. It clears every
        // program and technique flag and greys their views, then marks this one purple and sends
        // its order. Tapping the already selected program does nothing and sends no order.
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!model[0]) {
                        // The ranges 0..5 and 0..6 match the array sizes of six programs and seven
                        // techniques. Adding a button means growing the arrays, the view lists and
                        // every one of these loops together.
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        // The flag is set only after both clearing loops, so the loops cannot
                        // un-set the new selection.
                        model[0] = true
                        findViewById<LinearLayout>(R.id.massage_model_1ab).setBackgroundResource(R.drawable.corner_purple_bg)
                        sendOrder(modelOrder[0], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_model_1ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!model[1]) {
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        model[1] = true
                        findViewById<LinearLayout>(R.id.massage_model_2ab).setBackgroundResource(R.drawable.corner_purple_bg)
                        sendOrder(modelOrder[1], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_model_2ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!model[2]) {
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        model[2] = true
                        findViewById<LinearLayout>(R.id.massage_model_3ab).setBackgroundResource(R.drawable.corner_purple_bg)
                        sendOrder(modelOrder[2], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_model_3ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!model[3]) {
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        model[3] = true
                        findViewById<LinearLayout>(R.id.massage_model_4ab).setBackgroundResource(R.drawable.corner_purple_bg)
                        sendOrder(modelOrder[3], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_model_4ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!model[4]) {
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        model[4] = true
                        findViewById<LinearLayout>(R.id.massage_model_5ab).setBackgroundResource(R.drawable.corner_purple_bg)
                        sendOrder(modelOrder[4], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_model_5ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!model[5]) {
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        model[5] = true
                        findViewById<LinearLayout>(R.id.massage_model_6ab).setBackgroundResource(R.drawable.corner_purple_bg)
                        sendOrder(modelOrder[5], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_model_6ab).setOnClickListener(onclickListenner)

        // Technique pick, repeated for all seven buttons. It mirrors the program handlers but
        // highlights in blue. Clearing techniques before programs makes no difference, because the
        // two arrays are separate.
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!technique[0]) {
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        technique[0] = true
                        findViewById<LinearLayout>(R.id.massage_technique_1ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        // Example: techniqueOrder[0] is 21 characters long, so sendOrder writes
                        // "massage-technique-1a" and then "b".
                        sendOrder(techniqueOrder[0], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_technique_1ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!technique[1]) {
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        technique[1] = true
                        findViewById<LinearLayout>(R.id.massage_technique_2ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        sendOrder(techniqueOrder[1], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_technique_2ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!technique[2]) {
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        technique[2] = true
                        findViewById<LinearLayout>(R.id.massage_technique_3ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        sendOrder(techniqueOrder[2], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_technique_3ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!technique[3]) {
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        technique[3] = true
                        findViewById<LinearLayout>(R.id.massage_technique_4ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        sendOrder(techniqueOrder[3], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_technique_4ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!technique[4]) {
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        technique[4] = true
                        findViewById<LinearLayout>(R.id.massage_technique_5ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        sendOrder(techniqueOrder[4], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_technique_5ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!technique[5]) {
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        technique[5] = true
                        findViewById<LinearLayout>(R.id.massage_technique_6ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        sendOrder(techniqueOrder[5], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_technique_6ab).setOnClickListener(onclickListenner)
        onclickListenner = object : View.OnClickListener {
            override fun onClick(it: View) {
                if (switch) {
                    if (!technique[6]) {
                        for (i in 0..6) {
                            if (technique[i]) {
                                technique[i] = false
                                techniqueView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        for (i in 0..5) {
                            if (model[i]) {
                                model[i] = false
                                modelView[i].setBackgroundResource(R.drawable.corner_gray_bg)
                            }
                        }
                        technique[6] = true
                        findViewById<LinearLayout>(R.id.massage_technique_7ab).setBackgroundResource(R.drawable.corner_blue_bg)
                        sendOrder(techniqueOrder[6], MAC, serviceUUID, characterUUID)
                    }
                } else {
                    if (!switch) {
                        ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.massage_technique_7ab).setOnClickListener(onclickListenner)
    }

    /**
     * Hold-to-repeat handler. On ACTION_DOWN it highlights the view and starts a Timer that sends
     * the view's order at once and then every 500 ms. ACTION_UP or ACTION_CANCEL sets status, and
     * the timer's next tick sees it, cancels itself and resets the flag. Example: a 1.2 s hold
     * sends at 0, 500 and 1000 ms, releases at 1200, and the tick at 1500 stops the timer.
     */
    inner class BtnTouchListener : View.OnTouchListener {
        /**
         * Returns the enclosing activity.
         */
        val activity get() = this@MyDeviceActivity
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Dispatches on the touched view's id. The ids here come from
            // com.nc.sharedmassagechair.R, so a branch only fires if its id equals the R.id of the
            // view the listener was attached to.
            when (v.id) {
                com.nc.sharedmassagechair.R.id.massage_body_upab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<FrameLayout>(R.id.massage_body_upab).setBackgroundResource(R.drawable.corner_blue_bg)
                            // A new Timer, with its own background thread, is created for every
                            // press, so sendOrder runs off the UI thread here.
                            var timer = Timer()
                            // A delay of 0 makes the first order go out on the press itself. The
                            // 500 period is measured from the end of each run, so orders keep
                            // about half a second apart.
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    // Cancelling from inside the task makes this the timer's last
                                    // run. Resetting status to false leaves the flag ready for the
                                    // next press.
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(angleOrder[1], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }
                        // ACTION_DOWN falls through to the final return true. Returning true there
                        // keeps this view receiving the UP or CANCEL that stops the timer.
                        MotionEvent.ACTION_UP -> {
                            // Stops the repeating task at its next tick, which resets status for
                            // the next press. status is a single flag shared by all eight hold buttons.
                            status = true
                            findViewById<FrameLayout>(R.id.massage_body_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        // CANCEL is handled like UP, for example when a parent takes over the
                        // gesture. Without it the timer would keep sending after the finger left.
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<FrameLayout>(R.id.massage_body_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    // The prompt is shown only on ACTION_DOWN, so one press gives one toast, not
                    // one for every move event.
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }
                // Same pattern as body up, with angleOrder[2].
                com.nc.sharedmassagechair.R.id.massage_body_downab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<FrameLayout>(R.id.massage_body_downab).setBackgroundResource(R.drawable.corner_blue_bg)
                            var timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(angleOrder[2], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }
                        MotionEvent.ACTION_UP -> {
                            status = true
                            findViewById<FrameLayout>(R.id.massage_body_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<FrameLayout>(R.id.massage_body_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }
                // Same pattern, with angleOrder[3].
                com.nc.sharedmassagechair.R.id.massage_foot_upab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<FrameLayout>(R.id.massage_foot_upab).setBackgroundResource(R.drawable.corner_blue_bg)
                            var timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(angleOrder[3], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }

                        MotionEvent.ACTION_UP -> {
                            status = true
                            findViewById<FrameLayout>(R.id.massage_foot_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<FrameLayout>(R.id.massage_foot_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }
                // Same pattern, with angleOrder[4].
                com.nc.sharedmassagechair.R.id.massage_foot_downab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<FrameLayout>(R.id.massage_foot_downab).setBackgroundResource(R.drawable.corner_blue_bg)
                            var timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(angleOrder[4], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }

                        MotionEvent.ACTION_UP -> {
                            status = true
                            findViewById<FrameLayout>(R.id.massage_foot_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<FrameLayout>(R.id.massage_foot_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }

                // The point and power buttons follow the same hold pattern but highlight green.
                // They send otherOrder[2], [5], [3] and [4] for point up, point down, power up and
                // power down.
                com.nc.sharedmassagechair.R.id.massage_point_upab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<LinearLayout>(R.id.massage_point_upab).setBackgroundResource(R.drawable.corner_green_bg)
                            var timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(otherOrder[2], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }

                        MotionEvent.ACTION_UP -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_point_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_point_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }
                com.nc.sharedmassagechair.R.id.massage_point_downab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<LinearLayout>(R.id.massage_point_downab).setBackgroundResource(R.drawable.corner_green_bg)
                            var timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(otherOrder[5], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }

                        MotionEvent.ACTION_UP -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_point_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_point_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }
                com.nc.sharedmassagechair.R.id.massage_power_upab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<LinearLayout>(R.id.massage_power_upab).setBackgroundResource(R.drawable.corner_green_bg)
                            var timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(otherOrder[3], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }

                        MotionEvent.ACTION_UP -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_power_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_power_upab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }
                // Power down repeats otherOrder[4], which is exactly 20 characters, so sendOrder
                // writes it in one packet.
                com.nc.sharedmassagechair.R.id.massage_power_downab -> if (switch) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<LinearLayout>(R.id.massage_power_downab).setBackgroundResource(R.drawable.corner_green_bg)
                            var timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    if (status) {
                                        timer.cancel()
                                        status = false
                                    } else {
                                        sendOrder(otherOrder[4], MAC, serviceUUID, characterUUID)
                                    }
                                }
                            }, 0L, 500L)
                        }

                        MotionEvent.ACTION_UP -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_power_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            status = true
                            findViewById<LinearLayout>(R.id.massage_power_downab).setBackgroundResource(R.drawable.corner_gray_bg)
                            return true
                        }
                        else -> {
                        }
                    }
                } else {
                    if (!switch) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                ToastUtil.showToast(this@MyDeviceActivity, "请扫描开启按摩椅")
                            }
                        }
                    }
                }
            }
            // Every event is consumed, including those from ids that no branch matches, so no
            // click handling runs on these views.
            return true
        }
    }

    /**
     * Writes one command to the characteristic identified by serviceUUID and characterUUID on the
     * device at MAC. The length check counts characters, and the arrays hold only ASCII, so 20
     * characters equals 20 bytes. Example: "massage-body-downab" has 19 characters and goes out as
     * one write.
     */
    fun sendOrder(order: String, MAC: String, serviceUUID: UUID, characterUUID: UUID) {
        // orders longer than 20 bytes are written in two packets
        if (order.length > 20) {
            // The split is fixed at index 20, and the second part takes the rest however long it
            // is. The longest order in this class has 21 characters, which leaves a one-byte
            // second packet.
            var order1 = order.substring(0, 20)
            var order1Byte = order1.toByteArray()
            // Both writes have empty response callbacks, so the outcome of each write is not acted
            // on. The second write is issued straight after the first, without waiting for it.
            instance.bluetoothClient.write(MAC, serviceUUID, characterUUID, order1Byte, BleWriteResponse { })
            var order2 = order.substring(20, order.length)
            var order2Byte = order2.toByteArray()
            instance.bluetoothClient.write(MAC, serviceUUID, characterUUID, order2Byte, BleWriteResponse { })
        } else {
            var orderByte = order.toByteArray()
            instance.bluetoothClient.write(MAC, serviceUUID, characterUUID, orderByte, BleWriteResponse { })
        }

    }

    /**
     * Recomputes the remaining time on every resume from the stored end time. Example: an end time
     * 90 s ahead gives remainingTime = 90000, and the countdown first shows "01:29". If the
     * stored value is 0, it is negative, "00:00" is shown at once and the activity finishes.
     */
    override fun onResume() {
        super.onResume()
        // Delegated property under the key massage_end_time with default 0L; the value is read
        // into remainingTime just below.
        var cet by PreferenceUtil(this, "massage_end_time", 0L)
        // The new value lands in the shared field even when a countdown thread is already running,
        // and that thread carries on counting from it. An end time in the past gives a negative
        // value.
        remainingTime = cet - System.currentTimeMillis()
        // The first when acts only for the literal connect type and link state 2. Any other
        // combination shows a toast, and no control listeners are attached.
        when (instance.connectType) {
            "按摩" -> when (instance.bluetoothClient.getConnectStatus(instance.deviceMAC)) {
                // connected
                2 -> {
                    // Stored in the field so the hold-button timers, which read MAC rather than a
                    // parameter, address the same device.
                    MAC = instance.deviceMAC
                    findViewById<LinearLayout>(R.id.count_down).setBackgroundResource(R.drawable.corner_red_bg)
                    findViewById<LinearLayout>(R.id.chair_on_off).setBackgroundResource(R.drawable.corner_red_bg)
                    // The power-on order is sent before switch is set, and switch is set before
                    // listeners are attached, so on the first resume no button can act before the
                    // on order has gone out. Each resume that reaches here sends it again; the
                    // countdown thread is started only while none runs.
                    sendOrder(switchOrder[0], MAC, serviceUUID, characterUUID)
                    switch = true
                    // A new countdown thread starts only when there is none or the last one has
                    // ended, so resuming repeatedly does not stack threads.
                    if (countDown?.isAlive != true) countDown = Thread(CountDownTimer()).apply { start() }
                    // Passes instance.deviceMAC, which equals the MAC just stored, so click and
                    // touch handlers target one device.
                    setOnClickListener(instance.deviceMAC)
                }

                else -> ToastUtil.showToast(this, "请先扫码连接按摩椅设备")
            }
            else -> ToastUtil.showToast(this, "请先扫码连接按摩椅设备")
        }
        // Repeats the link check. When connected, it attaches the listeners again, and the new
        // objects replace the earlier ones on each view. When the type matches but the link is
        // down, the toast appears a second time.
        when (instance.connectType) {
            "按摩" -> when (instance.bluetoothClient.getConnectStatus(instance.deviceMAC)) {
                2 -> setOnClickListener(instance.deviceMAC)
                else -> ToastUtil.showToast(this, "请先扫码连接按摩椅设备")
            }
        }
    }


    //倒计时
    private val mHandler = Handler()

    /**
     * Runs on its own thread, started from onResume. This is a plain Runnable, not the platform
     * countdown class. It reads and writes remainingTime without locking, and all view updates go
     * through mHandler, which was created with the looper of the thread that constructed the
     * activity.
     */
    inner class CountDownTimer : Runnable {
        val activity get() = this@MyDeviceActivity
        override fun run() {
            // Checked before each step. Example: starting at 2500, the readings shown are 1500,
            // 500 and -500, which show as "00:01", "00:00" and "00:00" over about three seconds,
            // and then the loop exits.
            while (remainingTime > 0) {
                // remainingTime is reduced before it is shown, so a start of 500 shows -500,
                // which formats as "00:00".
                remainingTime -= 1000
                // The posted runnable formats remainingTime when it runs, not when it is posted,
                // so it shows whatever value the field holds at that moment.
                mHandler.post(object : Runnable {
                    override fun run() {
                        var time = formattime(remainingTime)
                        findViewById<TextView>(R.id.countdown_time).setText(time)
                    }
                })
                // An interrupt only ends this sleep early; the loop continues, so that tick is
                // shorter than a second.
                try {
                    Thread.sleep((1000))
                } catch (e: InterruptedException) {
                }
            }
            // Forces a final "00:00", which also covers the case where the loop never ran because
            // the time was already zero or negative.
            mHandler.post(object : Runnable {
                override fun run() {
                    var time = formattime(0)
                    findViewById<TextView>(R.id.countdown_time).text = time
                }
            })
            // The paid time is over: drop the chair link and clear the connection state.
            mHandler.post(CountDownEndRunnable(this))
            // Once time has run out remainingTime is left at 60 and the activity closes itself.
            remainingTime = 60
            // Called from the countdown thread after the UI posts are queued. The posted runnables
            // still run on the handler's thread afterwards.
            this@MyDeviceActivity.finish()
        }
    }

    /**
     * Sleeps 600000 ms, ten minutes, then posts a runnable whose body is empty. Starting it has no
     * effect on the UI.
     */
    inner class MyCountDownTimer : Runnable {
        val activity get() = this@MyDeviceActivity
        override fun run() {
            try {
                Thread.sleep((10 * 60 * 1000).toLong())
            } catch (e: InterruptedException) {
            }
            mHandler.post(object : Runnable {
                override fun run() {
                }
            })
        }
    }

    /**
     * Formats milliseconds as minutes and seconds, each padded to two digits. Example: 89000 gives
     * min 1 and second 29, so "01:29". Minutes are not wrapped into hours: 3600000 gives "60:00".
     */
    fun formattime(time: Long): String {
        // Integer division drops the remainder. For a small negative value such as -500, both
        // parts come out as 0, giving "00:00".
        var min = "" + (time / (1000 * 60)).toString()
        var second = "" + (time % (1000 * 60) / 1000).toString()
        // Padding applies only to one-character strings, so a value that is already two
        // characters, such as "12", is left unchanged.
        if (min.length < 2) {
            min = "0" + min
        }
        if (second.length < 2) {
            second = "0" + second
        }
        return min + ":" + second
    }

}
