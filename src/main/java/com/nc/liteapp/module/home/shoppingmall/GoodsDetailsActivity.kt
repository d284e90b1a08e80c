/*
 * Shows one shop item from the launching intent's extras and lets a logged-in user pick a delivery
 * address and place an order. goodsType 1 items go through ConfirmExchangePopView, which checks
 * the user's integral and posts the order. goodsType 2 items need a style first:
 * DialogUtil.selectBuy hands the choice to mHandler, StyleChoiceListener threads echo it into a
 * label, and ChargingWayPopView either posts a wallet order or fetches a pay URL into payData.
 * After a pay URL is opened, onResume looks up payData.no on the pay_order endpoint and, on
 * TRADE_SUCCESS, addOrder posts the order. Every finish() sends a refresh broadcast.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.data.PayOrderDetailBean
import com.nc.liteapp.module.home.data.PayUrlBean
import com.nc.liteapp.module.home.shoppingmall.data.BuyGoodsBean
import com.nc.liteapp.module.login.LoginActivity
import com.nc.liteapp.module.login.data.ReceivingAddressBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.DialogUtil
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

/**
 * Every network call is tagged with this activity or a popup, and the callbacks write the shared
 * fields defaultAddress, payData and massageMsg that the order requests later read.
 */
class GoodsDetailsActivity : BaseActivity() {
    /**
     * Used both as the request code for SelectAddressActivity and as the result code
     * onActivityResult expects back, so the address screen must reply with this same value.
     */
    val SELECT_ADDRESS = 111
    /**
     * Replaced as a whole by getReceivingAddress; onActivityResult changes only its
     * receivingAddressId, which is the only field the order requests send.
     */
    var defaultAddress: ReceivingAddressBean = ReceivingAddressBean()
    // Written on the main thread, read by StyleChoiceListener's thread.
    @Volatile var massageMsg: BuyGoodsBean = BuyGoodsBean()
    /**
     * Filled by the ALI_PAY success callback in ChargingWayPopView; onResume queries the payment
     * state only once its no is not empty.
     */
    var payData: PayUrlBean = PayUrlBean()
    /**
     * These three are copied from the extras in initView and passed into ConfirmExchangePopView
     * when the redeem button is tapped.
     */
    var goodsId = 0
    var integral = 0
    var consumeMoney = 0.0

    /**
     * initView reads the extras and fills the fields that the click handlers read later; the
     * address request is asynchronous, so defaultAddress may still be a blank bean if the user
     * taps buy right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_details)
        initView()
        initClickListener(intent.extras)
        getReceivingAddress(this)
    }

    /**
     * Fills the labels, banner and detail image from the extras ("goodName", "color", "goodId",
     * "integral", "unitPrice", "goodDetail", "goodsType", "carriage", "goodPicture") and sets up
     * the style selector according to goodsType.
     */
    fun initView() {
        var bundle = intent.extras
        var textView: TextView = findViewById(R.id.shopping_goods_name)
        textView.text = bundle.getString("goodName")
        textView = findViewById(R.id.shopping_goods_detailed_color)
        textView.text = bundle.getString("color")
        textView = findViewById(R.id.shopping_goods_detailed_name)
        textView.text = bundle.getString("goodName")
        goodsId = bundle.getInt("goodId")
        integral = bundle.getInt("integral")
        consumeMoney = bundle.getDouble("unitPrice")
        goodDetail = bundle.getString("goodDetail")
        // Type 1 shows the integral cost and empties the style selector, so no style dialog can
        // open. Type 2 shows a price and wires the selector to the buy dialog. Any other value
        // changes neither.
        when (bundle.getInt("goodsType")) {
            1 -> {
                    textView = findViewById(R.id.shopping_goods_points)
                    textView.text = bundle.getInt("integral").toString()
                val selectColorView: LinearLayout = findViewById(R.id.select_color_view)
                selectColorView.removeAllViews()
            }
            2 -> {
                textView = findViewById(R.id.shopping_goods_points)
                // Double.toString formats the price, so a unitPrice of 99.0 shows as "￥99.0".
                textView.text = ("￥" + bundle.getDouble("unitPrice").toString())
                textView = findViewById(R.id.point_text)
                textView.text = ""
                textView = findViewById(R.id.redeem_now_btn_text)
                textView.text = "立即购买"
                val selectColorView: LinearLayout = findViewById(R.id.select_color_view)
                // The dialog gets mHandler and sends the chosen BuyGoodsBean back through
                // handleMessage, which makes it massageMsg.
                selectColorView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        DialogUtil.selectBuy(this@GoodsDetailsActivity, mHandler, bundle)
                    }
                })
            }
        }
        // Only a carriage of exactly 0.0 shows the free-shipping text; 8.0, for example, shows as
        // "8.0元".
        if (bundle.getDouble("carriage") == 0.0) {
            textView = findViewById(R.id.shopping_goods_freight)
            textView.text = "包邮"
        } else {
            textView = findViewById(R.id.shopping_goods_freight)
            textView.text = (bundle.getDouble("carriage").toString() + "元")
        }
        // The banner gets a one-item list holding the single "goodPicture" URL, loaded through
        // GlideImageLoader.
        val banner: Banner = findViewById(R.id.banner)
        var bannerImg = ArrayList<String>()
        bannerImg.add(bundle.getString("goodPicture"))
        banner.setImageLoader(GlideImageLoader()).setImages(bannerImg).start()
        val detailImv: ImageView = findViewById(R.id.detail_iv)
        // goodDetail has just been set from the extras above, so this loads the detail picture
        // rather than the empty default.
        Glide.with(this).load(goodDetail).into(detailImv)
    }

    /**
     * Wires the title, back, redeem, address, order-list and customer-service buttons. Each
     * handler reads login state and the activity fields at tap time, not when it is wired, so it
     * sees whatever the async callbacks have filled by then.
     */
    @SuppressLint("MissingPermission")
    fun initClickListener(bundle: Bundle) {
        val topTitleView: TextView = findViewById(R.id.top_title_tv)
        topTitleView.text = "商品详情"
        val backButton: ImageView = findViewById(R.id.top_back_iv)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                finish()
            }
        })
        val redeemNowButton: LinearLayout = findViewById(R.id.redeem_now_btn)
        redeemNowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A logged-out user gets a toast and the login screen, and no popup opens.
                val isLogin = MyApplication.instance.userInfoBean.isLogin
                if (!isLogin) {
                    ToastUtil.showToast(this@GoodsDetailsActivity, "请先登录")
                    ISkipActivityUtil.startIntent(
                        this@GoodsDetailsActivity,
                        LoginActivity::class.java
                    )
                } else if (isLogin) {
                    // Chooses the popup by goodsType; types other than 1 and 2 make the button do
                    // nothing for a logged-in user.
                    when (bundle.getInt("goodsType")) {
                        1 -> {
                            val mPopupWindow =
                                ConfirmExchangePopView(
                                    this@GoodsDetailsActivity,
                                    this@GoodsDetailsActivity,
                                    goodsId,
                                    integral,
                                    consumeMoney,
                                    defaultAddress,
                                    bundle,
                                    massageMsg
                                )
                            // These sizes replace the MATCH_PARENT and WRAP_CONTENT the popup sets
                            // in its own initView. Integer arithmetic on a 1080x1920 display gives
                            // 1080*3/4 = 810 wide and 1920*1/4 = 480 high.
                            val metric = DisplayMetrics()
                            (this@GoodsDetailsActivity.getSystemService(
                                Context.WINDOW_SERVICE
                            ) as WindowManager).defaultDisplay.getMetrics(metric)
                            mPopupWindow.width = (metric.widthPixels * 3 / 4)
                            mPopupWindow.height = (metric.heightPixels * 1 / 4)
                            mPopupWindow.showAtLocation(
                                view, Gravity.CENTER,
                                0, 0
                            )
                        }
                        2 -> {
                            // A type 2 order needs a style chosen through the selector dialog
                            // first, because both the wallet order and addOrder send
                            // massageMsg.num and massageMsg.color.
                            if (massageMsg.color == "") {
                                ToastUtil.showToast(this@GoodsDetailsActivity, "请先选择商品款式及数量")
                            } else {
                                val mPopupWindow =
                                    ChargingWayPopView(
                                        this@GoodsDetailsActivity,
                                        this@GoodsDetailsActivity,
                                        intent.extras,
                                        defaultAddress,
                                        massageMsg
                                    )
                                val metric = DisplayMetrics()
                                (this@GoodsDetailsActivity.getSystemService(
                                    Context.WINDOW_SERVICE
                                ) as WindowManager).defaultDisplay.getMetrics(metric)
                                // Keeps the popup's own full-width, wrap-content size and slides
                                // it in from the bottom edge.
                                mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                            }
                        }
                    }
                }
            }
        })
        val editAddressBtn: LinearLayout = findViewById(R.id.edit_receive_address_btn)
        editAddressBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val isLogin = MyApplication.instance.userInfoBean.isLogin
                if (!isLogin) {
                    ToastUtil.showToast(this@GoodsDetailsActivity, "请先登录")
                    ISkipActivityUtil.startIntent(
                        this@GoodsDetailsActivity,
                        LoginActivity::class.java
                    )
                } else if (isLogin) {
                    // The result arrives in onActivityResult under SELECT_ADDRESS.
                    ISkipActivityUtil.startIntentForResult(
                        this@GoodsDetailsActivity, SelectAddressActivity::class.java,
                        SELECT_ADDRESS
                    )
                }
            }
        })
        val moreOrderBtn: LinearLayout = findViewById(R.id.check_my_order_btn)
        moreOrderBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val mBundle: Bundle = Bundle()
                // Opens the order list with "currentItem" 0, the same bundle the order success
                // callbacks send.
                mBundle.putInt("currentItem", 0)
                ISkipActivityUtil.startIntent(
                    this@GoodsDetailsActivity,
                    MyOrderActivity::class.java, mBundle
                )
            }
        })

        val contactCustomerService: LinearLayout = findViewById(R.id.contact_customer_service_btn)
        contactCustomerService.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                val uri = Uri.parse("tel:" + "000-00000000")
                var intent = Intent(Intent.ACTION_DIAL)
                intent.setData(uri)
                startActivity(intent)
            }
        })
        // Only role 0 starts the style-echo thread, so for other roles the chosen style never
        // reaches the select_shopping_goods_color label.
        when (MyApplication.instance.userInfoBean.role) {
            0 -> {
                Thread(StyleChoiceListener()).start()
            }
        }
    }

    /**
     * Asks for page 0 of up to 10 addresses for the user and shows the first one whose
     * defaultAddress flag is 1. The return leaves onSuccess as soon as that match is found.
     */
    fun getReceivingAddress(context: Context) {
        OkGo.get<ResObject<ArrayList<ReceivingAddressBean>>>(BuildConfig.DOMAIN_API + "receiving_address")
            .tag(this).params("userId", MyApplication.instance.userInfoBean.userId.toLong())
            .params("page", 0).params("pageSize", 10)
            .execute(object : JsonCallback<ResObject<ArrayList<ReceivingAddressBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<ReceivingAddressBean>>>) {
                    when (response.body().code) {
                        200 -> {
                            // The loop assigns every entry in turn, so with no flagged address
                            // defaultAddress ends up as the last entry and the label stays
                            // unchanged. An empty list leaves a fresh blank bean, and any code
                            // other than 200 leaves the previous value.
                            defaultAddress = ReceivingAddressBean()
                            var receivingAddressPage = response.body().data
                            for (list in receivingAddressPage) {
                                defaultAddress = list
                                if (defaultAddress.defaultAddress == 1) {
                                    val textView: TextView = findViewById(R.id.shopping_receive_address)
                                    textView.text =
                                        defaultAddress.receivingPeople + "   " + defaultAddress.phone + "\r\n" + defaultAddress.addressDeatail
                                    return
                                }
                            }
                        }
                    }
                }

                override fun onError(response: Response<ResObject<ArrayList<ReceivingAddressBean>>>?) {
                    super.onError(response)
                    ToastUtil.showToast(context, "网络错误")
                }
            })
    }

    /**
     * Both codes must equal SELECT_ADDRESS. Only the id is stored on defaultAddress; receiver,
     * phone and address text go only to the label. A null data throws on the !! and a missing
     * extra throws on the non-null receivingAddressId.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_ADDRESS) {
            if (resultCode == SELECT_ADDRESS) {
                val receivingPeople = data!!.extras.getString("receiver")
                val phone = data!!.extras.getString("receivePhone")
                val addressDeatail = data!!.extras.getString("receiveAddress")
                var receivingAddressId: String = data.extras.getString("receivingAddressId")
                defaultAddress.receivingAddressId = receivingAddressId
                val textView: TextView = findViewById(R.id.shopping_receive_address)
                textView.text = receivingPeople + "  " + phone + "\r\n" + addressDeatail
            }
        }
    }

    /**
     * Adapter that lets the Banner library load its image paths through Glide.
     */
    inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            Glide.with(context).load(path).into(imageView)
        }
    }

    /**
     * Centered confirm dialog for goodsType 1. It dims the activity to half alpha while shown, and
     * every path out (confirm, cancel, outside dismiss) restores full alpha. Its constructor
     * arguments reach initView only through the init block.
     */
    class ConfirmExchangePopView(
        context: Context, activity: Activity, goodsIds: Int, consumeIntegral: Int,
        consumeMoney: Double, defaultAddress: ReceivingAddressBean, bundle: Bundle,
        massage: BuyGoodsBean
    ) :
        PopupWindow(context) {
        private var mView: View? = null
        private fun initView(
            context: Context, activity: Activity, goodsId: Int, integral: Int,
            consumeMoney: Double, defaultAddress: ReceivingAddressBean, bundle: Bundle,
            massage: BuyGoodsBean
        ) {
            val mInflater = activity.getLayoutInflater()
            mView = mInflater.inflate(R.layout.dialog_confirm_exchange, null)
            val exchangePoints: TextView = mView!!.findViewById(R.id.exchange_points)
            val cancelExchange: Button = mView!!.findViewById(R.id.cancel_exchange)
            val confirmExchange: Button = mView!!.findViewById(R.id.confirm_exchange)
            // Shows the integral cost passed in from the activity.
            exchangePoints.text = integral.toString()
            confirmExchange.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The popup closes before the order runs, so a failing check only leaves a
                    // toast behind.
                    dismiss()
                    backgroundAlpha(activity, 1.0f)
                    when (bundle.getInt("goodsType")) {
                        1 -> {
                            val integral1 = MyApplication.instance.userInfoBean.integral
                            // Compares the user's integral with the item's cost: a user holding
                            // 500 for an item costing 800 gets a toast and no order is posted.
                            if (integral1 < integral) {
                                ToastUtil.showToast(context, "积分不足")
                            } else {
                                addOrder(
                                    goodsId.toString(), integral, consumeMoney, context,
                                    activity, defaultAddress
                                )
                            }
                        }
                        2 -> {
                            // Logs the style so the type 2 branch can be checked, then posts
                            // through agentAddOrder with the same arguments as type 1.
                            Log.e("color", massage.color.toString())
                            Log.e("num", massage.num.toString())
                            agentAddOrder(
                                goodsId.toString(), integral, consumeMoney, context,
                                activity, defaultAddress
                            )
                        }
                    }
                }
            })
            cancelExchange.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    dismiss()
                    backgroundAlpha(activity, 1.0f)
                }
            })
            // The transparent ColorDrawable gives the popup a background without drawing anything
            // over the layout, and focusable lets it take key and touch focus from the activity.
            this.contentView = mView
            this.width = RelativeLayout.LayoutParams.MATCH_PARENT
            this.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            this.isFocusable = true
            this.isTouchable = true
            val dw = ColorDrawable(0x00000000)
            this.setBackgroundDrawable(dw)
            // The dim set here is undone by the dismiss listener, which also covers dismissals
            // that skip the buttons' own backgroundAlpha calls.
            backgroundAlpha(activity, 0.5f)
            setOnDismissListener(object : OnDismissListener {
                override fun onDismiss() {
                    backgroundAlpha(activity, 1f)
                }
            })
        }

        /**
         * Property initializers and init blocks run in textual order. mView must stay declared
         * above this block, otherwise its null initializer would run after initView and wipe the
         * inflated view.
         */
        init {
            initView(context, activity, goodsIds, consumeIntegral, consumeMoney, defaultAddress, bundle,massage)
        }

        /**
         * Changes the alpha of the whole activity window; the attributes must be assigned back for
         * the change to take effect.
         */
        fun backgroundAlpha(context: Activity, bgAlpha: Float) {
            val lp = context.window.attributes
            lp.alpha = bgAlpha
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }

        /**
         * 积分兑换下单
         */
        fun addOrder(
            goodsIds: String, consumeIntegral: Int, consumeMoney: Double,
            context: Context, activity: Activity, defaultAddress: ReceivingAddressBean
        ) {
            // Posts one unit (orderNums "1") with payType 41, the same code as INTEGRAL_PAY in
            // ChargingWayPopView, and goodType 1. onSuccess does not look at the body and always
            // opens the order list.
            val dialog = DialogUtil.showLoadingDialog(context)
            OkGo.post<String>(BuildConfig.DOMAIN_API + "order")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("goodIds", goodsIds)
                .params("orderNums", "1")
                .params("consumeIntegral", consumeIntegral)
                .params("consumeMoney", consumeMoney)
                .params("payType", 41)
                .params("goodType", 1)
                .params("receivingAddressId", defaultAddress.receivingAddressId)
                .execute(object : JsonCallback<String>() {
                    override fun onSuccess(response: Response<String>) {
                        dialog.dismiss()
                        var bundle: Bundle = Bundle()
                        bundle.putInt("currentItem", 0)
                        ISkipActivityUtil.startIntent(context, MyOrderActivity::class.java, bundle)
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dialog.dismiss()
                        ToastUtil.showToast(activity, "网络错误")
                    }
                })
        }

        /**
         * 代理商下单
         */
        fun agentAddOrder(
            goodsIds: String, consumeIntegral: Int, consumeMoney: Double,
            context: Context, activity: Activity, defaultAddress: ReceivingAddressBean
        ) {
            // Same request as addOrder except payType 21, which matches ALI_PAY, goodType 2 and a
            // ResObject body. Success also opens the order list without checking the body.
            val dialog = DialogUtil.showLoadingDialog(context)
            OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "order")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("goodIds", goodsIds)
                .params("orderNums", "1")
                .params("consumeIntegral", consumeIntegral)
                .params("consumeMoney", consumeMoney)
                .params("payType", 21)
                .params("goodType", 2)
                .params("receivingAddressId", defaultAddress.receivingAddressId)
                .execute(object : JsonCallback<ResObject<String>>() {
                    override fun onSuccess(response: Response<ResObject<String>>) {
                        dialog.dismiss()
                        var bundle: Bundle = Bundle()
                        bundle.putInt("currentItem", 0)
                        ISkipActivityUtil.startIntent(context, MyOrderActivity::class.java, bundle)
                    }

                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        dialog.dismiss()
                        ToastUtil.showToast(activity, "网络错误")
                    }
                })
        }

        var mHandler: Handler = Handler()
    }

    /**
     * 选择支付方式
     * 由底部向上显示pop view
     */
    class ChargingWayPopView(
        data: GoodsDetailsActivity,
        context: Activity,
        bundle: Bundle,
        defaultAddress: ReceivingAddressBean,
        message: BuyGoodsBean
    ) :
        PopupWindow(context) {
        /**
         * Payment codes sent as the payType string. UNSELECT marks that no row has been tapped;
         * only the wallet and Ali rows have click handlers, so only those two can become
         * selectWay.
         */
        val UNSELECT = "-1"
        val WALLET_PAY = "00"
        val ALI_PAY = "21"
        val WECHAT_PAY = "11"
        val QQ_PAY = "31"
        val INTEGRAL_PAY = "41"
        private var mView: View? = null
        private fun initView(
            data: GoodsDetailsActivity,
            context: Activity,
            bundle: Bundle,
            defaultAddress: ReceivingAddressBean,
            message: BuyGoodsBean
        ) {
            // A local captured by the row and pay listeners, so each popup starts unselected and
            // keeps its own choice.
            var selectWay = UNSELECT
            val mInflater = context.getLayoutInflater()
            mView = mInflater.inflate(R.layout.dialog_payway_select, null)
            val chargingWalletPaySelect: RelativeLayout = mView!!.findViewById(R.id.charging_wallet_pay)
            val chargingAliPaySelect: RelativeLayout = mView!!.findViewById(R.id.charging_ali_pay)
            val chargingWeChatPaySelect: RelativeLayout = mView!!.findViewById(R.id.charging_wechat_pay)
            val chargingWalletIcon: ImageView = mView!!.findViewById(R.id.charging_wallet_icon)
            val chargingAliIcon: ImageView = mView!!.findViewById(R.id.charging_ali_icon)
            val chargingWeChatIcon: ImageView = mView!!.findViewById(R.id.charging_wechat_icon)
            val payChargingBtn: Button = mView!!.findViewById(R.id.confirm_pay_charging)
            // Each row handler sets selectWay and swaps icons so only the tapped row shows the
            // selected image.
            chargingWalletPaySelect.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    selectWay = WALLET_PAY
                    chargingWalletIcon.setImageResource(R.mipmap.select_pay)
                    chargingAliIcon.setImageResource(R.mipmap.unselect_pay)
                    chargingWeChatIcon.setImageResource(R.mipmap.unselect_pay)
                }
            })
            chargingAliPaySelect.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    selectWay = ALI_PAY
                    chargingWalletIcon.setImageResource(R.mipmap.unselect_pay)
                    chargingAliIcon.setImageResource(R.mipmap.select_pay)
                    chargingWeChatIcon.setImageResource(R.mipmap.unselect_pay)
                }
            })
            payChargingBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The loading dialog opens before the branch runs; each branch dismisses it on
                    // its own exit path, including the validation toasts.
                    val dialog = DialogUtil.showLoadingDialog(context)
                    when (selectWay) {
                        UNSELECT -> {
                            dialog.dismiss()
                            ToastUtil.showToast(context, "请选择一种支付方式")
                        }
                        WALLET_PAY -> {
                            var money = MyApplication.instance.userInfoBean.money
                            // Total cost is carriage + num * unitPrice. With carriage 10, num 3
                            // and unitPrice 25 the total is 85, so a balance of 80 gets the toast
                            // and no request is sent.
                            if (money < bundle.getDouble("carriage") + message.num * bundle.getDouble("unitPrice")) {
                                dialog.dismiss()
                                ToastUtil.showToast(context, "钱包余额不足")
                            } else {
                                // Sends the same total as consumeMoney, the quantity as orderNums,
                                // and the chosen style's color under goodType.
                                OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "order")
                                    .tag(this@ChargingWayPopView)
                                    .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                    .params("goodIds", bundle.getInt("goodId"))
                                    .params("orderNums", message.num)
                                    .params("consumeIntegral", bundle.getInt("integral"))
                                    .params("consumeMoney", bundle.getDouble("carriage") + message.num * bundle.getDouble("unitPrice"))
                                    .params("payType", selectWay)
                                    .params("goodType", message.color)
                                    .params("receivingAddressId", defaultAddress.receivingAddressId)
                                    .execute(object : JsonCallback<ResObject<String>>() {
                                        override fun onSuccess(response: Response<ResObject<String>>) {
                                            dialog.dismiss()
                                            var bundle: Bundle = Bundle()
                                            bundle.putInt("currentItem", 0)
                                            // Finishing first runs the overridden finish(), which
                                            // broadcasts the refresh before the order list opens.
                                            context.finish()
                                            ISkipActivityUtil.startIntent(
                                                context, MyOrderActivity::class.java,
                                                bundle
                                            )
                                        }

                                        override fun onError(response: Response<ResObject<String>>?) {
                                            super.onError(response)
                                            dialog.dismiss()
                                            ToastUtil.showToast(context, "网络错误")
                                        }
                                    })
                            }
                        }
                        ALI_PAY -> {
                            // Requests a payment record of type "21" and, on success, stores it in
                            // the activity's payData and opens its payUrl with ACTION_VIEW.
                            // Returning to the activity then triggers the status check in
                            // onResume.
                            OkGo.post<ResObject<PayUrlBean>>(BuildConfig.DOMAIN_API + "pay")
                                .tag(this@ChargingWayPopView)
                                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                                .params("money", 0.01)
                                .params("type", "21")
                                .params("description", "123")
                                .execute(object : JsonCallback<ResObject<PayUrlBean>>() {
                                    override fun onSuccess(response: Response<ResObject<PayUrlBean>>) {
                                        dismiss()
                                        dialog.dismiss()
                                        backgroundAlpha(context, 1.0f)
                                        // Stored on the activity, not the popup, because the popup
                                        // is dismissed here and onResume reads payData.no after
                                        // the user comes back.
                                        data.payData = response.body().data
                                        Log.e("payData", data.payData.payUrl)
                                        Log.e("payData", data.payData.no)

                                        var uri = Uri.parse(response.body().data.payUrl)
                                        var intent = Intent(Intent.ACTION_VIEW, uri)
                                        ContextCompat.startActivity(context, intent, null)
                                    }

                                    override fun onError(response: Response<ResObject<PayUrlBean>>?) {
                                        super.onError(response)
                                        dialog.dismiss()
                                        ToastUtil.showToast(context, "网络错误")
                                    }
                                })
                        }
                    }
                }
            })

            // Same window setup as ConfirmExchangePopView: transparent background, focusable, and
            // the activity dimmed to half alpha until dismissal.
            this.contentView = mView
            this.width = RelativeLayout.LayoutParams.MATCH_PARENT
            this.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            this.isFocusable = true
            this.isTouchable = true
            val dw = ColorDrawable(0x00000000)
            this.setBackgroundDrawable(dw)
            backgroundAlpha(context, 0.5f)
            setOnDismissListener(object : OnDismissListener {
                override fun onDismiss() {
                    backgroundAlpha(context, 1f)
                }
            })
        }

        /**
         * Same dimming helper as in ConfirmExchangePopView, applied to the activity passed in as
         * context.
         */
        fun backgroundAlpha(context: Activity, bgAlpha: Float) {
            val lp = context.window.attributes
            lp.alpha = bgAlpha
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }

        /**
         * Sits below the payment constants and mView so they are already initialized when initView
         * reads UNSELECT; declared below this block, they would still be null during initView.
         */
        init {
            initView(data, context, bundle, defaultAddress, message)
        }
    }

    /**
     * Every finish, including those called from order success callbacks, sends the "refresh"
     * intent twice: once in-process through LocalBroadcastManager and once as a system broadcast.
     */
    override fun finish() {
        super.finish()

        val intent = Intent("android.intent.action.CART_BROADCAST")
        intent.putExtra("data", "refresh")

        //同一个应用程序内通信，使用LocalBroadcastManager来发送
        LocalBroadcastManager
            .getInstance(this@GoodsDetailsActivity)
            .sendBroadcast(intent)
        //同时发送全局广播
        this@GoodsDetailsActivity.sendBroadcast(intent)
    }

    /**
     * Runs on every resume; while payData.no is not empty, each later resume queries the pay_order
     * endpoint again with the same no.
     */
    override fun onResume() {
        super.onResume()

        // The Handler is created on the main thread here, so the delayed check runs there 500 ms
        // after resume.
        Handler().postDelayed(Runnable {
            if(payData.no != "") {
                OkGo.get<ResObject<PayOrderDetailBean>>(BuildConfig.DOMAIN_API + "pay_order")
                        .tag(this@GoodsDetailsActivity)
                        .params("no", payData.no)
                        .execute(object : JsonCallback<ResObject<PayOrderDetailBean>>() {
                            override fun onSuccess(response: Response<ResObject<PayOrderDetailBean>>) {
                                // The status strings are the standard Alipay trade states; only
                                // TRADE_SUCCESS posts an order, and every other state only shows a
                                // toast.
                                when(response.body().data.tradeStatus) {
                                    "WAIT_BUYER_PAY" -> {
                                        ToastUtil.showToast(this@GoodsDetailsActivity, "交易创建，等待买家付款")
                                    }
                                    "TRADE_SUCCESS" -> {
                                        addOrder()
                                    }
                                    "TRADE_CLOSED" -> {
                                        ToastUtil.showToast(this@GoodsDetailsActivity, "未付款交易超时关闭，或支付完成后全额退款")
                                    }
                                    "TRADE_FINISHED" -> {
                                        ToastUtil.showToast(this@GoodsDetailsActivity, "交易结束，不可退款")
                                    }
                                    else -> {
                                        ToastUtil.showToast(this@GoodsDetailsActivity, "交易失败")
                                    }
                                }
                            }

                            override fun onError(response: Response<ResObject<PayOrderDetailBean>>?) {
                                super.onError(response)
                                ToastUtil.showToast(this@GoodsDetailsActivity, "交易失败")
                            }
                        })
            }
        }, 500)
    }

    /**
     * Posts the order for a payment that pay_order reported as TRADE_SUCCESS, using the current
     * massageMsg quantity and color with payType 21 (ALI_PAY). On success the activity finishes
     * and opens ExchangeDetailActivity.
     */
    fun addOrder() {
        OkGo.post<ResObject<String>>(BuildConfig.DOMAIN_API + "order")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("goodIds", intent.extras.getInt("goodId"))
                .params("orderNums", massageMsg.num)
                .params("consumeIntegral", 0)
                .params("consumeMoney", 0.01)
                .params("payType", 21)
                .params("goodType", massageMsg.color)
                .params("receivingAddressId", defaultAddress.receivingAddressId)
                .execute(object : JsonCallback<ResObject<String>>() {
                    override fun onSuccess(response: Response<ResObject<String>>) {
                        this@GoodsDetailsActivity.finish()
                        ISkipActivityUtil.startIntent(this@GoodsDetailsActivity, ExchangeDetailActivity::class.java)
                    }

                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                        ToastUtil.showToast(this@GoodsDetailsActivity, "网络错误")
                    }
                })
    }

    /**
     * Created during construction on the main thread, so it runs there. DialogUtil.selectBuy sends
     * the chosen BuyGoodsBean as msg.obj, and any other obj type throws on the cast.
     * StyleChoiceListener also posts Runnables to it.
     */
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            msg.obj
            massageMsg = msg.obj as BuyGoodsBean
        }
    }

    /**
     * Waits for a chosen style other than [shown] (each choice is a new BuyGoodsBean), shows it and
     * waits for the next; it ends with the screen or when interrupted.
     */
    inner class StyleChoiceListener(val shown: BuyGoodsBean? = null) : Runnable {
        /**
         * Checks massageMsg every 2000 ms until it has a color and is a different object from
         * shown. The comparison is by identity, so a new bean with the same color still counts as
         * a new choice. For example, picking "red" with 2 as the quantity sets the label to
         * "redx2" and starts the next watcher with that bean as shown.
         */
        override fun run() {
            var interval = 2000
            while (massageMsg.color == "" || massageMsg === shown) {
                // isDestroyed is rechecked before each sleep, so the loop ends within one interval
                // after the screen is destroyed.
                if (isDestroyed) return
                try {
                    Thread.sleep(interval.toLong())
                } catch (e: InterruptedException) {
                    return
                }

            }
            // TextView access must happen on the main thread, so the update goes through mHandler.
            mHandler.post(object : Runnable {
                override fun run() {
                    var textView: TextView = findViewById(R.id.select_shopping_goods_color)
                    textView.text = massageMsg.color + "x" + massageMsg.num.toString()
                    // The next watcher is started from the main thread with the bean just shown,
                    // so only a later, different choice updates the label again.
                    Thread(StyleChoiceListener(massageMsg)).start()
                }
            })
        }

    }
    /**
     * Declared last but assigned in initView, which runs from onCreate after every property
     * initializer, so this empty default never reaches Glide.
     */
    private var goodDetail = ""
}
