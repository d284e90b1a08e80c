/*
 * Runs the home screen: a three-tab pager and a side drawer that shows the user's balance, points,
 * nickname, avatar, usage figures and order badges, with rows that open account screens. Login
 * state lives in MyApplication.instance.userInfoBean and is mirrored as JSON under the "user"
 * preference, which is tried whenever memory says logged out. Each refresh registers the token,
 * encoded by AESUtil.encryptAES, as an OkGo common header, fetches userInfo, writes the reply to
 * memory and preference, fills the drawer, then chains the achievement and order-count requests.
 * onCreate, a fully opened drawer and the personal icon each run this refresh, and onCreate also
 * asks for permissions and for location to be on.
 */
package com.nc.liteapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.inuker.bluetooth.library.BluetoothClient
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.chair.util.AESUtil
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.home.batterycharging.BatteryChargingFragment
import com.nc.liteapp.module.home.massage.MassageFragment
import com.nc.liteapp.module.home.shoppingmall.HomeFragment
import com.nc.liteapp.module.home.shoppingmall.MyOrderActivity
import com.nc.liteapp.module.login.LoginActivity
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.module.login.data.UserInfoBean
import com.nc.liteapp.module.personal.AllOrderActivity
import com.nc.liteapp.module.personal.MyDeviceActivity
import com.nc.liteapp.module.personal.MyWalletActivity
import com.nc.liteapp.module.personal.consume.ConsumeActivity
import com.nc.liteapp.module.personal.coupons.MyCouponsActivity
import com.nc.liteapp.module.personal.setting.SettingActivity
import com.nc.liteapp.module.personal.userinfo.UserInfoActivity
import com.nc.liteapp.module.personal.userinfo.data.MyAchievementBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.PreferenceUtil
import com.nc.liteapp.utils.ToastUtil
import com.nc.liteapp.widget.SharePopupView
import com.nc.liteapp.widget.TabFragmentPagerAdapter
import java.net.URL

class MainActivity : BaseActivity() {
    /**
     * Request code for the location-settings screen. onActivityResult matches on it to recognise
     * that screen's return, and it is kept apart from the code 1 used for the permission request.
     */
    private val rCode=101

    /**
     * Holds the most recent share popup. It is assigned only when the share icon is tapped, and
     * each tap replaces it with a new popup. onDestroy checks isInitialized first, because reading
     * an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var mPopupWindow: SharePopupView

    /**
     * Opens the system location-source settings with startActivityForResult rather than
     * startActivity, so that coming back from that screen arrives in onActivityResult with rCode
     * and the provider check runs again.
     */
    private fun openGps() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, rCode)
    }

    override fun onStop() {
        super.onStop()
        // Shutting the drawer whenever the screen leaves view means it is closed when the user
        // comes back, for example after a drawer row or the login redirect opened another
        // activity. The slide offsets passed while closing are below 1, so the drawer listener
        // sends no request here.
        findViewById<DrawerLayout>(R.id.main_drawer_layout).closeDrawers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only rCode is handled, and resultCode is not read: the provider state itself is checked
        // again instead.
        when(requestCode){
            rCode ->{
                // While both the GPS and the network provider are still off, the settings screen
                // is opened again, so the user is returned to it until one of them is on. For
                // example, the user changes nothing and presses back, isGpsEnable gives false, and
                // openGps runs again.
                if(!isGpsEnable(this)){
                    openGps()
                }
            }
        }
    }

    /**
     * Each branch below has an initViewPager call, either inline or in the userInfo callback.
     * initDrawlayout and checkPermission run at the end, synchronously, before any network reply
     * can arrive. The reply callbacks run later on the main thread and may touch the drawer views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The client is built on the application context, not on this activity, and stored in the
        // app singleton. A new one replaces the earlier one each time this activity is created.
        MyApplication.instance.bluetoothClient = BluetoothClient(applicationContext)
        // In-memory login: the profile is already in MyApplication, so its token and userId are
        // used straight away.
        if (MyApplication.instance.userInfoBean.isLogin) {
            val headers = HttpHeaders()
            // The token is encoded with AESUtil.encryptAES using BuildConfig.AES_KEY and sent
            // under the header name "token".
            headers.put(
                "token",
                AESUtil.encryptAES(MyApplication.instance.userInfoBean.token, BuildConfig.AES_KEY)
            )
            // The header is registered before OkGo.get is called, so the userInfo request built
            // below already carries it.
            OkGo.getInstance().addCommonHeaders(headers)
            // userInfo is queried by userId, which is converted to Long for the parameter. The
            // reply is read as a UserInfoBean whose code and data fields drive onSuccess.
            OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "userInfo")
                .tag(this)
                .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                .execute(object : JsonCallback<UserInfoBean>() {
                    // After a network failure the pager is still built, so the tabs appear. The
                    // drawer labels are left as the layout shows them, and the profile in memory
                    // is kept.
                    override fun onError(response: Response<UserInfoBean>?) {
                        super.onError(response)
                        ToastUtil.showToast(this@MainActivity,"网络错误")
                        initViewPager()
                    }
                    override fun onSuccess(response: Response<UserInfoBean>) {
                        // The body's code field, not the HTTP status, decides the branch, and only
                        // 200 counts as success.
                        when (response.body().code) {
                            200 -> {
                                val userInfoBean = response.body().data
                                // isLogin is forced to true before the bean becomes the app-wide
                                // profile and is saved. The saved JSON is later tested on isLogin,
                                // and a copy saved with false would send the next start to login.
                                userInfoBean.isLogin = true
                                MyApplication.instance.userInfoBean = userInfoBean
                                // The token from the reply is registered under the same "token"
                                // key, so later OkGo requests use the value the server just
                                // returned.
                                val headers = HttpHeaders()
                                headers.put(
                                    "token",
                                    AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                                )
                                OkGo.getInstance().addCommonHeaders(headers)
                                val json = Gson().toJson(userInfoBean)
                                // Assigning through the PreferenceUtil delegate writes the JSON to
                                // the "user" preference. This is the copy that the logged-out
                                // branches parse back into Data.
                                var userData by PreferenceUtil(this@MainActivity, "user", "")
                                userData = json
                                // In this branch the pager and the drawer click listeners are
                                // built once the reply arrives, whatever it is.
                                initViewPager()
                                // money is shown with plain toString, with no unit or formatting
                                // added.
                                findViewById<TextView>(R.id.user_money_tv).text =
                                    MyApplication.instance.userInfoBean.money.toString()
                                // An empty headUrl is skipped, because java.net.URL throws
                                // MalformedURLException for a string with no protocol.
                                if (MyApplication.instance.userInfoBean.headUrl != "") {
                                    Glide.with(this@MainActivity)
                                        .load(URL(MyApplication.instance.userInfoBean.headUrl))
                                        .into(findViewById<ImageView>(R.id.imageView))
                                }
                                // integral goes through toInt before it is appended to the fixed
                                // label, so a whole number is shown.
                                findViewById<TextView>(R.id.all_integral_tv).text =
                                    "总积分   " + MyApplication.instance.userInfoBean.integral.toInt().toString()
                                // As in the drawer refresh, this label is set only when vip is 0.
                                if(MyApplication.instance.userInfoBean.vip.toInt()==0){
                                    findViewById<TextView>(R.id.textView14).text="代理商"
                                }
                                findViewById<TextView>(R.id.textView13).text =
                                    MyApplication.instance.userInfoBean.nick
                                // Both follow-up requests read userId from MyApplication, which
                                // was just replaced. They therefore run after the assignment above
                                // and use the refreshed profile.
                                getAchievement(this@MainActivity)
                                getOrderMessage()
                            }
                            else -> {
                                // Any code other than 200 builds the pager, as a network error
                                // does, then shows the server message and opens login.
                                initViewPager()
                                // The server's message is shown and login is opened. The profile
                                // in memory and the saved JSON are not changed on this path, so
                                // isLogin stays true in memory.
                                ToastUtil.showToast(this@MainActivity,response.body().message)
                                ISkipActivityUtil.startIntent(
                                    this@MainActivity,
                                    LoginActivity::class.java
                                )
                            }
                        }
                    }
                })
        } else {
            // Memory says logged out, so the profile saved under "user" is read. With nothing
            // saved, the delegate returns its default, the empty string, and Gson's fromJson
            // returns null for that: this is the case taken by the outer else.
            var userData by PreferenceUtil(this, "user", "")
            val userInfoBean = Gson().fromJson(userData, Data::class.java)
            if (userInfoBean != null) {
                if (userInfoBean.isLogin) {
                    // The saved profile is put into MyApplication before the request is built,
                    // because the userId parameter below is read from there.
                    MyApplication.instance.userInfoBean = userInfoBean
                    val headers = HttpHeaders()
                    // The saved token is registered as a common header before OkGo.get, so the
                    // request below carries it.
                    headers.put("token", AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY))
                    OkGo.getInstance().addCommonHeaders(headers)
                    // This is the same userInfo refresh as the in-memory branch, but its 200 path
                    // does not touch textView14.
                    OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "userInfo")
                            .tag(this)
                            .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                            .execute(object : JsonCallback<UserInfoBean>() {
                                override fun onError(response: Response<UserInfoBean>?) {
                                    super.onError(response)
                                    ToastUtil.showToast(this@MainActivity,"网络错误")
                                    // On failure, the saved profile stays in memory with isLogin
                                    // true, so the next full drawer opening takes the drawer
                                    // listener's in-memory path.
                                    initViewPager()
                                }
                                override fun onSuccess(response: Response<UserInfoBean>) {
                                    when (response.body().code) {
                                        200 -> {
                                            val userInfoBean = response.body().data
                                            // As in the in-memory branch, the flag is set before
                                            // the bean is stored, so the saved JSON keeps reading
                                            // as logged in.
                                            userInfoBean.isLogin = true
                                            MyApplication.instance.userInfoBean = userInfoBean
                                            val headers = HttpHeaders()
                                            headers.put(
                                                "token",
                                                AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                                            )
                                            OkGo.getInstance().addCommonHeaders(headers)
                                            val json = Gson().toJson(userInfoBean)
                                            var userData by PreferenceUtil(this@MainActivity, "user", "")
                                            // The saved JSON is replaced by the fresh reply, so
                                            // the next cold start reads the latest balance and
                                            // token.
                                            userData = json
                                            findViewById<TextView>(R.id.user_money_tv).text =
                                                MyApplication.instance.userInfoBean.money.toString()
                                            if (MyApplication.instance.userInfoBean.headUrl != "") {
                                                Glide.with(this@MainActivity)
                                                    .load(URL(MyApplication.instance.userInfoBean.headUrl))
                                                    .into(findViewById<ImageView>(R.id.imageView))
                                            }
                                            // Here initViewPager runs between the label updates.
                                            // It touches only the pager, the tabs and click
                                            // listeners, so its position does not change what
                                            // these labels show.
                                            initViewPager()
                                            findViewById<TextView>(R.id.all_integral_tv).text =
                                                "总积分   " + MyApplication.instance.userInfoBean.integral.toInt().toString()
                                            findViewById<TextView>(R.id.textView13).text =
                                                MyApplication.instance.userInfoBean.nick
                                            // The follow-ups run after MyApplication holds the
                                            // refreshed profile, so they query the same userId.
                                            getAchievement(this@MainActivity)
                                            getOrderMessage()
                                        }
                                        else -> {
                                            // A code other than 200 is handled as in the in-memory
                                            // branch, and the saved profile put into memory above
                                            // stays there.
                                            initViewPager()
                                            ToastUtil.showToast(this@MainActivity,response.body().message)
                                            ISkipActivityUtil.startIntent(
                                                this@MainActivity,
                                                LoginActivity::class.java
                                            )
                                        }
                                    }
                                }
                            })
                } else {
                    // Saved profile marked logged out: the pager is built and login is opened, and
                    // no request is sent.
                    initViewPager()
                    ISkipActivityUtil.startIntent(
                        this,
                        LoginActivity::class.java
                    )
                }
            } else {
                // fromJson gave null, as it does for the empty default, so login opens and the
                // pager is built as well.
                ISkipActivityUtil.startIntent(
                    this,
                    LoginActivity::class.java
                )
                initViewPager()
            }
        }
        // Registered right after the login branches, so a drawer opened before the first reply
        // arrives sends its own refresh.
        initDrawlayout()
        // Runs on every creation of this activity, so missing permissions and disabled location
        // are asked for again each time it is rebuilt.
        checkPermission()
    }

    /**
     * Registers the drawer listener. It refreshes the profile in the same memory-then-preference
     * order as onCreate, but never builds the pager.
     */
    private fun initDrawlayout() {
        findViewById<DrawerLayout>(R.id.main_drawer_layout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}
            // Called on every change of drawer position. Only the step that brings the drawer fully
            // out acts, so one opening sends one profile request or opens login once.
            override fun onDrawerSlide(drawerView: View?, slideOffset: Float) {
                if (slideOffset < 1f) return
                // Memory path: the token header is registered again from the current profile
                // before the request is built.
                if (MyApplication.instance.userInfoBean.isLogin) {
                    val headers = HttpHeaders()
                    headers.put("token", AESUtil.encryptAES(MyApplication.instance.userInfoBean.token, BuildConfig.AES_KEY))
                    OkGo.getInstance().addCommonHeaders(headers)
                    OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "userInfo")
                            .tag(this)
                            .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                            .execute(object : JsonCallback<UserInfoBean>() {
                                override fun onError(response: Response<UserInfoBean>?) {
                                    super.onError(response)
                                    // A failure only shows a toast, and the drawer labels keep
                                    // their previous values.
                                    ToastUtil.showToast(this@MainActivity,"网络错误")
                                }
                                override fun onSuccess(response: Response<UserInfoBean>) {
                                    when (response.body().code) {
                                        200 -> {
                                            val userInfoBean = response.body().data
                                            userInfoBean.isLogin = true
                                            // On a 200 reply this matches onCreate's in-memory
                                            // branch, including the vip check, except that no
                                            // pager is built.
                                            MyApplication.instance.userInfoBean = userInfoBean
                                            val headers = HttpHeaders()
                                            headers.put(
                                                "token",
                                                AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                                            )
                                            OkGo.getInstance().addCommonHeaders(headers)
                                            val json = Gson().toJson(userInfoBean)
                                            var userData by PreferenceUtil(this@MainActivity, "user", "")
                                            // Each successful opening overwrites the saved JSON,
                                            // so the preference tracks the last profile seen in
                                            // the drawer.
                                            userData = json
                                            findViewById<TextView>(R.id.user_money_tv).text =
                                                MyApplication.instance.userInfoBean.money.toString()
                                            if (MyApplication.instance.userInfoBean.headUrl != "") {
                                                Glide.with(this@MainActivity)
                                                    .load(URL(MyApplication.instance.userInfoBean.headUrl))
                                                    .into(findViewById<ImageView>(R.id.imageView))
                                            }
                                            findViewById<TextView>(R.id.all_integral_tv).text =
                                                "总积分   " + MyApplication.instance.userInfoBean.integral.toInt().toString()
                                            if(MyApplication.instance.userInfoBean.vip.toInt()==0){
                                                findViewById<TextView>(R.id.textView14).text="代理商"
                                            }
                                            findViewById<TextView>(R.id.textView13).text =
                                                MyApplication.instance.userInfoBean.nick
                                            // Each full opening also reloads the three achievement
                                            // figures and both order badges.
                                            getAchievement(this@MainActivity)
                                            getOrderMessage()
                                        }
                                        else -> {
                                            // A rejected refresh shows the server message and
                                            // opens login, and onStop then closes the drawer once
                                            // login covers this screen.
                                            ToastUtil.showToast(this@MainActivity,response.body().message)
                                            ISkipActivityUtil.startIntent(
                                                this@MainActivity,
                                                LoginActivity::class.java
                                            )
                                        }
                                    }
                                }
                            })
                } else {
                    // Logged out in memory: the "user" preference is read again on each full
                    // opening, not cached from onCreate.
                    var userData by PreferenceUtil(this@MainActivity, "user", "")
                    val userInfoBean = Gson().fromJson(userData, Data::class.java)
                    // A failed parse, or a stored profile with isLogin false, opens login.
                    if (userInfoBean != null) {
                        if (userInfoBean.isLogin) {
                            // The saved profile must be in MyApplication before the request below
                            // reads userId from it.
                            MyApplication.instance.userInfoBean = userInfoBean
                            val headers = HttpHeaders()
                            headers.put(
                                "token",
                                AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                            )
                            OkGo.getInstance().addCommonHeaders(headers)

                            OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "userInfo")
                                    .tag(this)
                                    .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                                    .execute(object : JsonCallback<UserInfoBean>() {
                                        override fun onError(response: Response<UserInfoBean>?) {
                                            super.onError(response)
                                            // Failure leaves the saved profile in memory with
                                            // isLogin true, so the next opening takes the memory
                                            // path.
                                            ToastUtil.showToast(this@MainActivity,"网络错误")
                                        }
                                        override fun onSuccess(response: Response<UserInfoBean>) {
                                            when (response.body().code) {
                                                200 -> {
                                                    val userInfoBean = response.body().data
                                                    userInfoBean.isLogin = true
                                                    // The refreshed bean replaces the saved one loaded
                                                    // just above.
                                                    MyApplication.instance.userInfoBean = userInfoBean
                                                    val headers = HttpHeaders()
                                                    headers.put(
                                                        "token",
                                                        AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                                                    )
                                                    OkGo.getInstance().addCommonHeaders(headers)
                                                    val json = Gson().toJson(userInfoBean)
                                                    var userData by PreferenceUtil(this@MainActivity, "user", "")
                                                    userData = json

                                                    findViewById<TextView>(R.id.user_money_tv).text =
                                                        MyApplication.instance.userInfoBean.money.toString()
                                                    if (MyApplication.instance.userInfoBean.headUrl != "") {
                                                        Glide.with(this@MainActivity)
                                                            .load(URL(MyApplication.instance.userInfoBean.headUrl))
                                                            .into(findViewById<ImageView>(R.id.imageView))
                                                    }
                                                    findViewById<TextView>(R.id.all_integral_tv).text =
                                                        "总积分   " + MyApplication.instance.userInfoBean.integral.toInt().toString()
                                                    findViewById<TextView>(R.id.textView13).text =
                                                        MyApplication.instance.userInfoBean.nick
                                                    // Achievement and badge requests follow only a 200
                                                    // reply on this path.
                                                    getAchievement(this@MainActivity)
                                                    getOrderMessage()
                                                }
                                                else -> {
                                                    // The saved profile stays in memory with isLogin
                                                    // true when the server rejects it.
                                                    ToastUtil.showToast(this@MainActivity,response.body().message)
                                                    ISkipActivityUtil.startIntent(
                                                        this@MainActivity,
                                                        LoginActivity::class.java
                                                    )
                                                }
                                            }
                                        }
                                    })
                        } else {
                            // Saved profile marked logged out: each full opening of the drawer
                            // opens login, and no request is sent.
                            ISkipActivityUtil.startIntent(
                                this@MainActivity,
                                LoginActivity::class.java
                            )
                        }
                    } else {
                        // Nothing was parsed from the preference, so login opens without a
                        // request.
                        ISkipActivityUtil.startIntent(
                            this@MainActivity,
                            LoginActivity::class.java
                        )
                    }
                }
            }
            override fun onDrawerClosed(drawerView: View?) {}
            override fun onDrawerOpened(drawerView: View?) {}
        })
    }

    /**
     * Loads usage figures for the current userId into three drawer labels. Only a 200 body code
     * fills them. Errors and other codes leave whatever was shown before, or the layout's own text
     * on the first call.
     */
    fun getAchievement(context: Context) {
        OkGo.get<ResObject<MyAchievementBean>>(BuildConfig.DOMAIN_API + "massage_achievement")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .execute(object : JsonCallback<ResObject<MyAchievementBean>>() {
                    override fun onError(response: Response<ResObject<MyAchievementBean>>?) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: Response<ResObject<MyAchievementBean>>) {
                        when (response.body().code) {
                            200 -> {
                                val myAchievement = response.body().data
                                // Each figure is shown with toString, with no unit or formatting
                                // added.
                                findViewById<TextView>(R.id.total_use_time).text =
                                        myAchievement.totalUseTime.toString()
                                findViewById<TextView>(R.id.recharge_online).text =
                                        myAchievement.rechargeOnline.toString()
                                findViewById<TextView>(R.id.coupon_nums).text =
                                        myAchievement.couponNum.toString()
                            }
                            else -> {
                            }
                        }
                    }
                })
    }

    /**
     * Sends two separate order-count requests for the current userId: status 1 feeds the delivery
     * badge and status 2 the collect badge. The replies can arrive in either order, because each
     * writes only its own view. The counts arrive as strings.
     */
    fun getOrderMessage() {
        OkGo.get<ResObject<String>>(BuildConfig.DOMAIN_API + "order/list_num")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("status", 1)
                .execute(object : JsonCallback<ResObject<String>>() {
                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: Response<ResObject<String>>) {
                        when (response.body().code) {
                            200 -> {
                                val orderCount = response.body().data
                                // Only the exact string "0" hides the badge. INVISIBLE keeps the
                                // badge's layout space, so the button does not shift. For example,
                                // "3" shows the badge with 3, and "0" hides it.
                                if (orderCount == "0") {
                                    findViewById<TextView>(R.id.delivery_num).visibility = View.INVISIBLE
                                } else {
                                    findViewById<TextView>(R.id.delivery_num).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.delivery_num).text =
                                            orderCount.toString()
                                }
                            }
                            else -> {
                            }
                        }
                    }
                })
        // Status 2 feeds collect_num, which sits on the button that opens MyOrderActivity on page
        // 1. The status 1 badge belongs to the button for page 0.
        OkGo.get<ResObject<String>>(BuildConfig.DOMAIN_API + "order/list_num")
                .tag(this)
                .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                .params("status", 2)
                .execute(object : JsonCallback<ResObject<String>>() {
                    override fun onError(response: Response<ResObject<String>>?) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: Response<ResObject<String>>) {
                        when (response.body().code) {
                            200 -> {
                                val orderCount = response.body().data
                                // Same rule as the delivery badge: only "0" hides it.
                                if (orderCount == "0") {
                                    findViewById<TextView>(R.id.collect_num).visibility = View.INVISIBLE
                                } else {
                                    findViewById<TextView>(R.id.collect_num).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.collect_num).text =
                                            orderCount.toString()
                                }
                            }
                            else -> {
                            }
                        }
                    }
                })
    }

    /**
     * Creates a fresh fragment list and adapter on every call and attaches the tab strip. It also
     * wires the drawer's click handlers and sends the online_control request that can hide the
     * wallet row.
     */
    private fun initViewPager() {
        val fragments = arrayListOf<Fragment>(
            MassageFragment(),
            BatteryChargingFragment(),
            HomeFragment()
        )
        // Titles pair with the fragment list by index, so reordering one list needs the same
        // change in the other.
        val tableTitle = arrayOf("按摩", "充电", "商城")
        val adapter =
            TabFragmentPagerAdapter(supportFragmentManager, fragments, tableTitle)
        // The adapter must be set first, because setupWithViewPager builds one tab per adapter
        // page, labelled with the adapter's page titles.
        findViewById<ViewPager>(R.id.homeVp).adapter = adapter
        findViewById<TabLayout>(R.id.Wayto_tabLayout).setupWithViewPager(
            findViewById<ViewPager>(
                R.id.homeVp
            )
        )
        // MODE_FIXED lays the three tabs across the full width instead of letting them scroll.
        findViewById<TabLayout>(R.id.Wayto_tabLayout).tabMode = TabLayout.MODE_FIXED
        // Selected and unselected text share the same colour, so only the indicator marks the
        // current tab.
        findViewById<TabLayout>(R.id.Wayto_tabLayout).setTabTextColors(
            ContextCompat.getColor(
                this,
                R.color.white
            ), ContextCompat.getColor(this, R.color.white)
        )
        findViewById<TabLayout>(R.id.Wayto_tabLayout).setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        findViewById<TabLayout>(R.id.Wayto_tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // The drawer rows below are plain navigations through ISkipActivityUtil, with no login
        // check in this class.
        findViewById<ConstraintLayout>(R.id.name_cl).setOnClickListener {
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                UserInfoActivity::class.java
            )
        }
        findViewById<LinearLayout>(R.id.setting_ll).setOnClickListener {
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                SettingActivity::class.java
            )
        }
        findViewById<LinearLayout>(R.id.my_coupons_rl).setOnClickListener {
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                MyCouponsActivity::class.java
            )
        }
        // This listener may be set again by the online_control reply below, which either hides the
        // row or registers the same target again.
        findViewById<RelativeLayout>(R.id.my_wallet_rl).setOnClickListener {
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                MyWalletActivity::class.java
            )
        }
        findViewById<RelativeLayout>(R.id.all_order_rl).setOnClickListener {
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                AllOrderActivity::class.java
            )
        }
        findViewById<RelativeLayout>(R.id.my_consumption_rl).setOnClickListener {
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                ConsumeActivity::class.java
            )
        }
        // The currentItem value picks the page MyOrderActivity starts on. Here it is 0, the same
        // as my_order_rl, while collect_btn passes 1.
        findViewById<LinearLayout>(R.id.delivery_btn).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("currentItem", 0)
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                MyOrderActivity::class.java,
                bundle
            )
        }
        findViewById<LinearLayout>(R.id.collect_btn).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("currentItem", 1)
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                MyOrderActivity::class.java,
                bundle
            )
        }
        // The personal icon refreshes the profile first and opens the drawer only on a 200 reply,
        // so a failed or rejected refresh leaves the drawer shut.
        findViewById<ImageView>(R.id.personal_iv).setOnClickListener {
            if (MyApplication.instance.userInfoBean.isLogin) {
                val headers = HttpHeaders()
                headers.put(
                    "token",
                    AESUtil.encryptAES(MyApplication.instance.userInfoBean.token, BuildConfig.AES_KEY)
                )
                // The token header is registered before OkGo.get so the request built next carries
                // it.
                OkGo.getInstance().addCommonHeaders(headers)
                OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "userInfo")
                        .tag(this@MainActivity)
                        .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                        .execute(object : JsonCallback<UserInfoBean>() {
                            override fun onError(response: Response<UserInfoBean>?) {
                                super.onError(response)
                                ToastUtil.showToast(this@MainActivity,"网络错误")
                            }
                            override fun onSuccess(response: Response<UserInfoBean>) {
                                when (response.body().code) {
                                    200 -> {
                                        val userInfoBean = response.body().data
                                        userInfoBean.isLogin = true
                                        MyApplication.instance.userInfoBean = userInfoBean
                                        val headers = HttpHeaders()
                                        headers.put(
                                            "token",
                                            AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                                        )
                                        OkGo.getInstance().addCommonHeaders(headers)
                                        val json = Gson().toJson(userInfoBean)
                                        var userData by PreferenceUtil(this@MainActivity, "user", "")
                                        userData = json
                                        // When the opening finishes, the slide offset reaches 1,
                                        // so the drawer listener sends its own userInfo request in
                                        // addition to this one.
                                        findViewById<DrawerLayout>(R.id.main_drawer_layout)
                                            .openDrawer(Gravity.LEFT)
                                        findViewById<TextView>(R.id.user_money_tv).text =
                                            MyApplication.instance.userInfoBean.money.toString()
                                        if (MyApplication.instance.userInfoBean.headUrl != "") {
                                            Glide.with(this@MainActivity)
                                                .load(URL(MyApplication.instance.userInfoBean.headUrl))
                                                .into(findViewById<ImageView>(R.id.imageView))
                                        }
                                        findViewById<TextView>(R.id.all_integral_tv).text =
                                            "总积分   " + MyApplication.instance.userInfoBean.integral.toInt().toString()
                                        findViewById<TextView>(R.id.textView13).text =
                                            MyApplication.instance.userInfoBean.nick
                                        getAchievement(this@MainActivity)
                                        // Badge and achievement requests follow the refresh, as in
                                        // the other success paths.
                                        getOrderMessage()
                                    }
                                    else -> {
                                        // On a rejected refresh the drawer stays closed and login
                                        // opens.
                                        ToastUtil.showToast(this@MainActivity,response.body().message)
                                        ISkipActivityUtil.startIntent(
                                            this@MainActivity,
                                            LoginActivity::class.java
                                        )
                                    }
                                }
                            }
                        })
            } else {
                // Logged out in memory: the saved profile is tried, as in onCreate.
                var userData by PreferenceUtil(this@MainActivity, "user", "")
                val userInfoBean = Gson().fromJson(userData, Data::class.java)
                if (userInfoBean != null) {
                    if (userInfoBean.isLogin) {
                        // Put into memory first, so the userId parameter below reads the saved
                        // value.
                        MyApplication.instance.userInfoBean = userInfoBean
                        val headers = HttpHeaders()
                        headers.put(
                            "token",
                            AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                        )
                        OkGo.getInstance().addCommonHeaders(headers)
                        OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "userInfo")
                                .tag(this@MainActivity)
                                .params("userId",MyApplication.instance.userInfoBean.userId.toLong())
                                .execute(object : JsonCallback<UserInfoBean>() {
                                    override fun onError(response: Response<UserInfoBean>?) {
                                        super.onError(response)
                                        ToastUtil.showToast(this@MainActivity,"网络错误")
                                    }
                                    override fun onSuccess(response: Response<UserInfoBean>) {
                                        when (response.body().code) {
                                            200 -> {
                                                val userInfoBean = response.body().data
                                                userInfoBean.isLogin = true
                                                MyApplication.instance.userInfoBean = userInfoBean
                                                val headers = HttpHeaders()
                                                headers.put(
                                                    "token",
                                                    AESUtil.encryptAES(userInfoBean.token, BuildConfig.AES_KEY)
                                                )
                                                OkGo.getInstance().addCommonHeaders(headers)
                                                val json = Gson().toJson(userInfoBean)
                                                var userData by PreferenceUtil(this@MainActivity, "user", "")
                                                userData = json
                                                // The drawer opens only after the saved profile's
                                                // refresh succeeds.
                                                findViewById<DrawerLayout>(R.id.main_drawer_layout)
                                                    .openDrawer(Gravity.LEFT)
                                                findViewById<TextView>(R.id.user_money_tv).text =
                                                    MyApplication.instance.userInfoBean.money.toString()
                                                if (MyApplication.instance.userInfoBean.headUrl != "") {
                                                    Glide.with(this@MainActivity)
                                                        .load(URL(MyApplication.instance.userInfoBean.headUrl))
                                                        .into(findViewById<ImageView>(R.id.imageView))
                                                }
                                                findViewById<TextView>(R.id.all_integral_tv).text =
                                                    "总积分   " + MyApplication.instance.userInfoBean.integral.toInt().toString()
                                                findViewById<TextView>(R.id.textView13).text =
                                                    MyApplication.instance.userInfoBean.nick
                                                getAchievement(this@MainActivity)
                                                getOrderMessage()
                                            }
                                            else -> {
                                                // The saved profile stays in memory with isLogin
                                                // true after a rejection.
                                                ToastUtil.showToast(this@MainActivity,response.body().message)
                                                ISkipActivityUtil.startIntent(
                                                    this@MainActivity,
                                                    LoginActivity::class.java
                                                )
                                            }
                                        }
                                    }
                                })
                    } else {
                        // Saved profile marked logged out: the tap opens login and never the
                        // drawer.
                        ISkipActivityUtil.startIntent(
                            this@MainActivity,
                            LoginActivity::class.java
                        )
                    }
                } else {
                    // Nothing usable was saved, so the tap opens login.
                    ISkipActivityUtil.startIntent(
                        this@MainActivity,
                        LoginActivity::class.java
                    )
                }
            }
        }

        // Same destination and starting page as delivery_btn.
        findViewById<RelativeLayout>(R.id.my_order_rl).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("currentItem", 0)
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                MyOrderActivity::class.java,
                bundle
            )
        }
        findViewById<TextView>(R.id.my_device_tv).setOnClickListener {
            ISkipActivityUtil.startIntent(
                this@MainActivity,
                MyDeviceActivity::class.java
            )
        }
        findViewById<ImageView>(R.id.share_iv).setOnClickListener {
            // A new popup is built on each tap and shown at the bottom, using the tapped view for
            // its window. The field keeps only this latest one for onDestroy.
            mPopupWindow = SharePopupView(this@MainActivity)
            mPopupWindow.showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }
        // The online_control reply decides whether the wallet row stays. version 1 and type 2 are
        // sent as fixed values, and the request is made once per initViewPager call.
        OkGo.get<ResObject<ArrayList<ControlBean>>>(BuildConfig.DOMAIN_API + "online_control")
                .tag(this)
                .params("version", 1)
                .params("type", 2)
                .execute(object : JsonCallback<ResObject<ArrayList<ControlBean>>>() {
                    override fun onError(response: Response<ResObject<ArrayList<ControlBean>>>?) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: Response<ResObject<ArrayList<ControlBean>>>) {
                        when (response.body().code) {
                            200 -> {
                                // An empty or missing list leaves the wallet row as it is.
                                val controlList = response.body().data
                                // the last entry decides whether the wallet entry is shown
                                when (controlList?.lastOrNull()?.online ?: return) {
                                    // Online 0 hides the wallet row and view5 with INVISIBLE, and
                                    // an invisible view receives no taps. For example, a list with
                                    // online 1 then online 0 ends on 0, so the row is hidden.
                                    0 -> {
                                        findViewById<RelativeLayout>(R.id.my_wallet_rl).visibility =
                                                View.INVISIBLE
                                        findViewById<View>(R.id.view5).visibility =
                                                View.INVISIBLE
                                    }
                                    else -> {
                                        // Any other value keeps the row visible and sets the same
                                        // wallet listener again.
                                        findViewById<RelativeLayout>(R.id.my_wallet_rl).setOnClickListener {
                                            ISkipActivityUtil.startIntent(
                                                    this@MainActivity,
                                                    MyWalletActivity::class.java
                                            )
                                        }
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                })
    }


    /**
     * Collects each of the five permissions not yet granted and requests them together. The
     * location provider check then runs without waiting for the permission answer.
     */
    private fun checkPermission(){
        // The missing permissions are asked for in one request with code 1, since a request made
        // while another is still open is dropped.
        val missing = arrayListOf<String>()
        if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA)
        }
        if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        // When all five are already granted, no dialog is shown. For example, if only CAMERA is
        // missing, a one-element array is sent with request code 1.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), 1)
        }
        // This runs right after the permission request is sent, so the settings screen can open
        // while the permission dialog is still pending.
        if(!isGpsEnable(this)){
            openGps()
        }
    }
    /**
     * Returns true when either the GPS or the network provider is enabled. For example, GPS off
     * with network on gives true, so checkPermission and onActivityResult do not open settings.
     */
    fun isGpsEnable(context: Context): Boolean {
        val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    override fun onDestroy() {
        // The popup is dismissed before super.onDestroy, while this activity's window still
        // exists. The isInitialized check covers a screen where share was never tapped.
        if (::mPopupWindow.isInitialized) {
            mPopupWindow.dismiss()
        }
        super.onDestroy()
    }
}
