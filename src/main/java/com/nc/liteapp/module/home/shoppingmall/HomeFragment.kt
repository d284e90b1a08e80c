/*
 * Shows the mall home screen in one of two layouts chosen by the signed-in user's role: role 1
 * gets a two-column grid of goods loaded from the server, and role 2 gets a tabbed pager holding
 * two shop fragments. Both layouts share a banner, a link to the exchange record screen and a
 * points label. The points come from the application-wide user object, which onResume reloads from
 * the saved "user" preference and a local "refresh" broadcast reloads from the server. The
 * receiver and the fragment-tagged requests last only as long as the view.
 */
package com.nc.liteapp.module.home.shoppingmall

import com.nc.liteapp.BuildConfig
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.chair.util.AESUtil
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseFragment
import com.nc.liteapp.module.home.shoppingmall.data.GoodsDetailsBean
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.module.login.data.UserInfoBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.PreferenceUtil
import com.nc.liteapp.widget.GoodsAdapter
import com.nc.liteapp.widget.TabFragmentPagerAdapter

class HomeFragment: BaseFragment() {
    /**
     * Set only in onCreateView and read by every later step, so onViewCreated, onResume and the
     * request callbacks all rely on onCreateView having matched a role.
     */
    lateinit var rootView: View

    /**
     * Replaced wholesale by the list from each successful goods response and handed to the grid
     * adapter; it starts empty and stays empty for role 2.
     */
    var goodsList: ArrayList<GoodsDetailsBean> = arrayListOf()
    /** The points receiver of the current view; registered with the view and unregistered with it. */
    private var receiver: BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The role picks both the layout and what fills it. Inflating with a null parent means the
        // root's XML layout params are not resolved against the container.
        when(MyApplication.instance.userInfoBean.role){
            1-> {
                rootView = inflater!!.inflate(R.layout.fragment_home, null)
                getGoodsDetails()
            }
            2-> {
                rootView = inflater!!.inflate(R.layout.fragment_agent_home, null)
                initViewPage()
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The banner and the record link are looked up the same way for both roles, so each role's
        // layout must carry these ids. The banner cycles its three local images once autoplay is
        // enabled and started.
        rootView.findViewById<BGABanner>(R.id.shopping_mall_bag).setData(BGALocalImageSize(720,1280,320f,640f), ImageView.ScaleType.CENTER_CROP,R.mipmap.banner1,R.mipmap.banner2,R.mipmap.banner3)
        rootView.findViewById<BGABanner>(R.id.shopping_mall_bag).setAutoPlayAble(true)
        rootView.findViewById<BGABanner>(R.id.shopping_mall_bag).startAutoPlay()
        rootView.findViewById<LinearLayout>(R.id.record_of_conversion_view).setOnClickListener {
            ISkipActivityUtil.startIntent(activity, ExchangeDetailActivity::class.java)

        }

    }

    /**
     * Only role 2 reaches this, from onCreateView. The pages are child fragments, so
     * childFragmentManager ties their lifetime to this fragment rather than to the activity.
     */
    fun initViewPage() {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(IntegralShopFragment())
        fragmentList.add(MoneyShopFragment())
        // Titles pair with fragmentList by index: the points shop first, the massage chair shop
        // second.
        val tableTitle = arrayOf("积分商城","按摩椅")
        //设置适配器
        val adapter = TabFragmentPagerAdapter(childFragmentManager, fragmentList, tableTitle)
        val viewpage = rootView.findViewById<ViewPager>(R.id.agent_shop_Vp)
        viewpage.adapter = adapter
        // setupWithViewPager builds one tab per adapter page using the adapter's titles.
        // MODE_FIXED then shares the full width between the two tabs.
        rootView.findViewById<TabLayout>(R.id.agent_shop_tabLayout).setupWithViewPager(viewpage)
        rootView.findViewById<TabLayout>(R.id.agent_shop_tabLayout).tabMode = TabLayout.MODE_FIXED
        rootView.findViewById<TabLayout>(R.id.agent_shop_tabLayout).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            }
        )

    }
    /**
     * 获取商品列表
     */
    @SuppressLint("WrongConstant")
    fun getGoodsDetails() {
        // Asks for the first page (page 0) of up to ten goods of type 1. The request is tagged
        // with the fragment, so onDestroyView can cancel it and a late reply will not touch a view
        // that is gone.
        OkGo.get<ResObject<ArrayList<GoodsDetailsBean>>>(BuildConfig.DOMAIN_API + "good/list").tag(this)
            .params("page", 0)
            .params("type", 1)
            .params("pageSize", 10)
            .execute(object : JsonCallback<ResObject<ArrayList<GoodsDetailsBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<GoodsDetailsBean>>>) {
                    // Only code 200 fills the grid. Any other code leaves the earlier grid and
                    // goodsList as they were. Each success builds a fresh layout manager and
                    // adapter, which replace those from the previous call.
                    when (response.body().code) {
                        200 -> {
                            goodsList = response.body().data
                            val manager = GridLayoutManager(context,2)
                            // Auto-measure on and nested scrolling off let the grid measure its
                            // full height rather than scrolling on its own.
                            manager.setAutoMeasureEnabled(true)
                            val page_view = rootView.findViewById<RecyclerView>(R.id.item_page_view)
                            page_view.layoutManager = manager
                            page_view.isNestedScrollingEnabled = false
                            val adapter = GoodsAdapter(context!!, R.layout.item_goods_view, goodsList, manager, 1) { view, item, pos ->
                            }
                            page_view.adapter = adapter


                        }
                    }

                }

                // Failures are left to JsonCallback's own handling, and the grid keeps whatever it
                // last showed.
                override fun onError(response: Response<ResObject<ArrayList<GoodsDetailsBean>>>?) {
                    super.onError(response)
                }

            })
    }
    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Role 1 refetches the goods on every resume. With the call in onCreateView, this means
        // the list is requested twice when the fragment first appears.
        when(MyApplication.instance.userInfoBean.role){
            1-> {
                getGoodsDetails()
            }
        }
        // Reads the saved user JSON under the key "user". When it parses to an object, that object
        // becomes the application-wide user. Its token, AES-encrypted with the build's key, goes
        // into OkGo's common headers, so later requests carry it.
        var userData by PreferenceUtil(context = activity!!, key = "user", default = "")
        val userInfo = Gson().fromJson(userData, Data::class.java)
        if (userInfo!=null) {
            MyApplication.instance.userInfoBean = userInfo
            val httpHeaders = HttpHeaders()
            httpHeaders.put("token", AESUtil.encryptAES(userInfo.token,BuildConfig.AES_KEY))
            OkGo.getInstance().addCommonHeaders(httpHeaders)
        }
        // With no stored user, the label shows the points of whatever user the application already
        // holds.
        val availablePoint = view!!.findViewById<TextView>(R.id.available_point)
        availablePoint.text = "${MyApplication.instance.userInfoBean.integral.toInt()}"

    }
    /**
     * 注册广播，收到刷新消息时更新用户积分
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A local broadcast stays inside this app's process, and only intents with this action
        // reach the receiver.
        val broadcastManager = LocalBroadcastManager.getInstance(activity)
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.CART_BROADCAST")
        val pointsReceiver: BroadcastReceiver= object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val msg = intent.getStringExtra("data")
                // Only a "data" extra of "refresh" triggers a reload. Other values and a missing
                // extra are ignored, because the comparison against the literal is false for null.
                if ("refresh"== msg){

                    // Refetches the user by the current user id. On code 200 it marks the user
                    // logged in, stores it in the application and as JSON under the same "user"
                    // key that onResume reads, then updates the points label.
                    OkGo.get<UserInfoBean>(BuildConfig.DOMAIN_API + "userInfo").tag(this)
                        .params("userId", MyApplication.instance.userInfoBean.userId.toLong())
                        .execute(object : JsonCallback<UserInfoBean>() {
                            @SuppressLint("SetTextI18n")
                            override fun onSuccess(response: Response<UserInfoBean>) {
                                when(response.body().code){
                                    200 -> {
                                        val user =  response.body().data
                                        user.isLogin = true
                                        MyApplication.instance.userInfoBean = user
                                        val data = Gson().toJson(user)
                                        var userData by PreferenceUtil(context!!,"user", "")
                                        userData = data
                                        rootView.findViewById<TextView>(R.id.available_point).text = "${MyApplication.instance.userInfoBean.integral.toInt()}"
                                    }

                                }
                            }

                            override fun onError(response: Response<UserInfoBean>?) {
                                super.onError(response)
                            }
                        })
                }
            }
        }
        // Keeping this instance in the field is what lets onDestroyView unregister exactly the
        // receiver added here.
        broadcastManager.registerReceiver(pointsReceiver, intentFilter)
        receiver = pointsReceiver
    }

    // onActivityCreated runs again for each new view, so its receiver goes with the view; so do
    // the answers on their way.
    override fun onDestroyView() {
        super.onDestroyView()
        receiver?.let { LocalBroadcastManager.getInstance(activity).unregisterReceiver(it) }
        // cancelTag matches requests tagged with the fragment itself, which is how getGoodsDetails
        // tags its calls.
        OkGo.getInstance().cancelTag(this)
    }
}
