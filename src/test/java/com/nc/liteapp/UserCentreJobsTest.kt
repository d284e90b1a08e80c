/*
 * Drives the user-centre screens as a logged-in user would and checks both what the screens show
 * and what the fake backend recorded. Each test in UserCentreJobsTest starts from openDrawer,
 * which launches the main screen once per test instance and then slides the drawer open. From
 * there, open taps a control and takes the screen that was started. For child screens that close
 * with a result, returnResult hands that result back to the parent, standing in for Android. The
 * helpers share the cached main activity, so openDrawer must run before any helper that reads from
 * the main screen.
 */
package com.nc.liteapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import com.nc.liteapp.module.login.LoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** The wallet, records, coupons, profile, addresses, settings and share jobs, each run as a logged-in user runs it. */
class UserCentreJobsTest : UserCentreTest() {

    @Test
    fun walletTopUp() {
        val main = openDrawer()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.my_wallet_rl).visibility)
        val wallet = open(main, R.id.my_wallet_rl)
        assertEquals("500.0", text(wallet, R.id.wallet_money_tv))
        val recharge = open(wallet, R.id.wallet_recharging_btn)
        // The recharge amounts load into the list afterwards, so the queue is idled before the
        // texts are read.
        AppHost.idle()
        assertTrue(AppHost.texts(recharge).containsAll(listOf("100元", "50元", "20元", "10元", "支付宝", "微信支付")))
        recharge.findViewById<RecyclerView>(R.id.pay_recyclerview).getChildAt(2).performClick() // 20元
        AppHost.idle()
        recharge.findViewById<View>(R.id.alipay).performClick()
        recharge.findViewById<View>(R.id.recharging_btn).performClick()
        // The pay page opens as a VIEW intent outside the app, and the backend must hold exactly
        // one payment for it.
        val page = startedIntent()
        val payment = backend.state.payments.values.single()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.endsWith("/pay/" + payment.no))
        assertEquals(listOf("21", "钱包充值"), listOf(payment.type, payment.description))
        assertEquals(20.0, payment.money, 0.0)

        // Coming back while the payment is still unpaid makes the screen check again; it only
        // shows the waiting toast and stays open.
        leaveAndComeBack(recharge) // from the pay page, unpaid
        AppHost.idle(500)
        AppHost.waitFor { lastToast() == "交易创建，等待买家付款" }
        assertFalse(recharge.isFinishing)
        // Once the fake payment is marked successful, the next return closes the screen and
        // credits the wallet: 500.0 + 20.0 = 520.0.
        payment.status = "TRADE_SUCCESS"
        leaveAndComeBack(recharge)
        AppHost.idle(500)
        AppHost.waitFor { recharge.isFinishing }
        assertEquals("充值成功", lastToast())
        assertEquals(520.0, backend.account(1).money, 0.0)
    }

    @Test
    fun consumptionAndRechargeRecords() {
        val consume = open(openDrawer(), R.id.my_consumption_rl)
        // rows returns nothing while a list is hidden, so this waits until both tabs' lists are
        // shown and filled.
        AppHost.waitFor { rows(consume, R.id.consume_view).isNotEmpty() && rows(consume, R.id.recharging_view).isNotEmpty() }
        assertEquals(listOf(listOf(time(1709262000000), "按摩支付", "-20.00元")),
                rows(consume, R.id.consume_view, R.id.consume_time, R.id.consume_type, R.id.consume_amount))
        // Selecting the second tab must also move the pager to page 1.
        consume.findViewById<TabLayout>(R.id.consume_tb).getTabAt(1)!!.select()
        AppHost.idle()
        assertEquals(1, consume.findViewById<ViewPager>(R.id.consumeVp).currentItem)
        assertEquals(listOf(listOf(time(1709258400000), "钱包充值", "+100.00元")),
                rows(consume, R.id.recharging_view, R.id.consume_time, R.id.consume_type, R.id.consume_amount))
    }

    @Test
    fun myCoupons() {
        val coupons = open(openDrawer(), R.id.my_coupons_rl)
        AppHost.waitFor { rows(coupons, R.id.my_coupons_view).size == 3 }
        assertEquals(listOf(
                listOf("按摩现金券", "10.0", "30天", "满50元可用", "现金券 ", "(未使用)"),
                listOf("充电现金券", "5.0", "15天", "无门槛", "现金券 ", "(已使用)"),
                listOf("按摩免费体验券", "10.0", "7天", "仅限按摩椅", "免费体验券 ", "(未使用)")),
                rows(coupons, R.id.my_coupons_view, R.id.coupon_description, R.id.coupon_num, R.id.coupon_period_of_validity,
                        R.id.coupon_working_condition, R.id.coupon_type, R.id.coupon_status))
        // The empty-state view is INVISIBLE rather than GONE when coupons exist.
        assertEquals(View.INVISIBLE, coupons.findViewById<View>(R.id.empty_coupons_view).visibility)
    }

    @Test
    fun profileNickAndSex() {
        // The address is set before the profile opens, because the screen reads it only when it
        // loads.
        backend.account(1).receivingAddress = "北京市朝阳区建国路1号"
        val info = open(openDrawer(), R.id.name_cl)
        assertEquals(listOf("13800000000", "康康代理商", "男", "北京市朝阳区建国路1号"), listOf(R.id.info_phone_tv,
                R.id.info_nick_tv, R.id.info_sex_tv, R.id.info_receive_address_tv).map { text(info, it) })

        val nick = open(info, R.id.info_nick_btn)
        assertEquals("康康代理商", text(nick, R.id.edit_nick_name))
        nick.findViewById<EditText>(R.id.edit_nick_name).setText("小康")
        nick.findViewById<View>(R.id.save_edit_nickname).performClick()
        // The nick screen has already finished on save, and its result is what updates the profile
        // label.
        returnResult(nick, info)
        assertEquals("小康", text(info, R.id.info_nick_tv))
        // The backend write is asynchronous, so it is awaited after the label is checked.
        AppHost.waitFor { backend.account(1).nick == "小康" }

        info.findViewById<View>(R.id.select_sex_btn).performClick()
        // The sex picker is a popup window, not a screen.
        val picker = popup()
        picker.findViewById<View>(R.id.select_female_btn).performClick()
        picker.findViewById<View>(R.id.confirm_select_sex_btn).performClick()
        AppHost.idle()
        assertEquals("女", text(info, R.id.info_sex_tv))
        AppHost.waitFor { backend.account(1).sex == "女" }
    }

    @Test
    fun avatarUpload() {
        val dir = File(System.getProperty("java.io.tmpdir"), "usercentre-pictures-" + System.nanoTime())
        val picture = File(dir.apply { mkdirs() }, "me.png")
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // This property points the stubbed image picker at the temporary folder. The finally block
        // clears it and deletes the folder, so later tests do not see the picture.
        System.setProperty("stubs.imagepicker.dir", dir.path)
        try {
            val info = open(openDrawer(), R.id.name_cl)
            // A new account starts with no avatar drawable.
            assertEquals(null, info.findViewById<ImageView>(R.id.info_head_iv).drawable)
            info.findViewById<View>(R.id.head_btn).performClick()
            popup().findViewById<View>(R.id.album_select_btn).performClick()
            val album = AppHost.next()!!
            // The album screen's content holds a scroll view, and inside it a container whose
            // first child is the only picture.
            val scroll = album.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            (scroll.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
            returnResult(album, info)
            assertNotNull(info.findViewById<ImageView>(R.id.info_head_iv).drawable) // the picked picture, before upload

            AppHost.waitFor { backend.account(1).headUrl != "" }
            val headUrl = backend.account(1).headUrl
            assertTrue(headUrl.startsWith(BuildConfig.OSS_ENDPOINT + "/chairmassage/"))
            // The stored object's key is the last path segment of the head URL, and its bytes must
            // equal the PNG written above.
            assertArrayEquals(picture.readBytes(), backend.state.oss[headUrl.substringAfterLast('/')]!!.bytes)

            // Reopening the profile shows that the avatar now comes from the saved URL rather than
            // the picked file.
            info.finish() // back in the drawer, the user opens the profile again
            val again = open(openDrawer(), R.id.name_cl)
            val head = again.findViewById<ImageView>(R.id.info_head_iv)
            AppHost.waitFor { head.drawable != null } // loaded from headUrl
        } finally {
            System.clearProperty("stubs.imagepicker.dir")
            dir.deleteRecursively()
        }
    }

    @Test
    fun receivingAddresses() {
        val main = openDrawer()
        val list = open(open(main, R.id.name_cl), R.id.receive_address_btn)
        // The account starts with one address.
        AppHost.waitFor { rows(list, R.id.receive_address_view).size == 1 }

        val add = open(list, R.id.add_receive_address)
        fillAddress(add, "李四", "13900000000", "上海市浦东新区世纪大道2号")
        save(add, list)
        AppHost.waitFor { rows(list, R.id.receive_address_view).size == 2 }

        // Row 1 is the address just added; its edit button opens an editor pre-filled with that
        // row.
        val edit = clickInRow(list, 1, R.id.receive_address_edit_tv)!!
        assertEquals(listOf("李四", "13900000000", "上海市浦东新区世纪大道2号"),
                listOf(R.id.edit_receiver, R.id.edit_receive_phone, R.id.edit_receive_address).map { text(edit, it) })
        fillAddress(edit, "李四", "13900000000", "上海市浦东新区世纪大道8号")
        save(edit, list)
        AppHost.waitFor { addressRows(list)[1][2] == "上海市浦东新区世纪大道8号" }

        clickInRow(list, 1, R.id.is_default_iv)
        // After tapping row 1's default marker, only the second stored address is default: 0 for
        // the first, 1 for the second.
        AppHost.waitFor { backend.state.addresses.map { it.defaultAddress } == listOf(0, 1) }
        assertEquals(listOf(R.mipmap.unselect_pay, R.mipmap.select_pay), (0..1).map {
            shadowOf(row(list, it).findViewById<ImageView>(R.id.is_default_iv).drawable).createdFromResId })

        // Deleting row 0, the original address, leaves only the edited one, both on screen and in
        // the backend.
        clickInRow(list, 0, R.id.receive_address_delete_tv)
        AppHost.waitFor { lastToast() == "收货地址删除成功" }
        assertEquals(listOf(listOf("李四", "13900000000", "上海市浦东新区世纪大道8号")), addressRows(list))
        assertEquals(listOf("李四"), backend.state.addresses.map { it.receivingPeople })

        main.findViewById<TabLayout>(R.id.Wayto_tabLayout).getTabAt(2)!!.select() // 商城
        // The shop list may not be inflated yet; a missing view counts as 0 children.
        AppHost.waitFor { main.findViewById<RecyclerView>(R.id.item_integral_recycler_view)?.childCount ?: 0 > 0 }
        main.findViewById<RecyclerView>(R.id.item_integral_recycler_view).getChildAt(0).performClick()
        val goods = AppHost.next()!!
        // The goods screen shows the default address as name, three spaces, phone, a CRLF line
        // break, then the address.
        AppHost.waitFor { text(goods, R.id.shopping_receive_address) == "李四   13900000000\r\n上海市浦东新区世纪大道8号" }
    }

    @Test
    fun settingsAboutProtocolAndFeedback() {
        val login = AppHost.launch(LoginActivity::class.java) // a new user reads the protocol while registering
        val protocol = open(open(login, R.id.goto_register_btn), R.id.protoclo_btn)
        assertEquals("用户协议", text(protocol, R.id.top_title_tv))
        assertTrue(AppHost.texts(protocol).any { it.startsWith("1. 用户注册后即可扫码使用共享按摩椅与充电设备。") })

        val settings = open(openDrawer(), R.id.setting_ll)
        val about = open(settings, R.id.about_tv)
        // The version string is asserted as shown, so it must match what the about screen prints.
        assertEquals(listOf("关于我们", "版本号：1.0"), listOf(R.id.top_title_tv, R.id.about_version_tv).map { text(about, it) })

        val feedback = open(settings, R.id.user_feedback_tv)
        val message = "扫码后按摩椅启动有点慢 & 希望改进 100%"
        feedback.findViewById<EditText>(R.id.feedback_message).setText(message)
        feedback.findViewById<EditText>(R.id.feedback_contact_information).setText("13800000000")
        feedback.findViewById<View>(R.id.submit_feedback_btn).performClick()
        // Submitting closes the feedback screen at once; the thank-you toast comes only after the
        // backend replies.
        assertTrue(feedback.isFinishing)
        AppHost.waitFor { lastToast() == "感谢您的反馈" }
        assertEquals(listOf(message to "13800000000"), backend.state.feedback.map { it.description to it.contactWay })
    }

    @Test
    fun shareToWeChat() {
        val main = openDrawer()
        main.findViewById<View>(R.id.share_iv).performClick()
        // Tapping share must open a popup before the WeChat button in it can be found.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        popup().findViewById<View>(R.id.share_wechat_btn).performClick()
        // The map records what was last handed to the share library, keyed by field name.
        val shared = OnekeyShare.lastShared()
        assertEquals(Wechat.NAME, shared["platform"])
        assertEquals("示例应用", shared["title"])
        assertEquals("我发现了一款好用的按摩椅APP，快来一起看看!https://www.app.example", shared["text"])
        assertEquals("http://sharesdk.cn", shared["url"])
    }
}

/** What the user's hands do on the user-centre screens. */
abstract class UserCentreTest : JobTest() {
    /**
     * Cached so that every openDrawer call within one test reuses the same main screen.
     */
    private lateinit var main: MainActivity

    /** Logged in, the user starts the main screen (once) and opens the drawer with the avatar button. */
    fun openDrawer(): MainActivity {
        if (!::main.isInitialized) {
            logIn()
            main = AppHost.launch(MainActivity::class.java)
            // The home pager gets its adapter once the main screen has finished loading.
            AppHost.waitFor { main.findViewById<ViewPager>(R.id.homeVp).adapter != null }
            // Drains the intents started at launch, so that later startedIntent calls see only
            // intents the test itself caused.
            while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit // permission prompts
        }
        main.findViewById<View>(R.id.personal_iv).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.main_drawer_layout)
        // The drawer's slide only advances when frames are drawn, so each check draws one first.
        AppHost.waitFor { frame(main); drawer.isDrawerOpen(Gravity.LEFT) }
        return main
    }

    /** Taps the view and starts the screen the app asked for. */
    fun open(from: Activity, id: Int): Activity {
        from.findViewById<View>(id).performClick()
        return AppHost.next()!!
    }

    fun startedIntent(): Intent {
        var intent: Intent? = null
        // The lambda stores each polled intent in the captured variable, and the wait ends on the
        // first non-null one.
        AppHost.waitFor { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Android hands the finished screen's result to the screen that started it. */
    fun returnResult(from: Activity, to: Activity) {
        assertTrue(from.isFinishing)
        // Robolectric delivers from's result code and data to the other screen, matched through
        // the intent that started from.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    /** The user leaves the screen (for a pay page in the browser) and comes back to it. */
    fun leaveAndComeBack(activity: Activity) = with(InstrumentationRegistry.getInstrumentation()) {
        // These calls follow Android's order for going to the background and returning, so the
        // screen's stop, restart and resume handlers all run.
        callActivityOnPause(activity)
        callActivityOnStop(activity)
        callActivityOnRestart(activity)
        callActivityOnStart(activity)
        callActivityOnResume(activity)
    }

    /** Draws one frame of the screen, as a phone does (Robolectric draws none), so that the drawer's slide moves on. */
    fun frame(activity: Activity) {
        val root = activity.window.decorView
        AppHost.idle(16)
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1×1 canvas.
        root.draw(Canvas(Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)))
    }

    /** What a pull-down on the list ends in: the spinner shows and the list's refresh listener runs. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        swipe.isRefreshing = true
        // The listener is private in SwipeRefreshLayout, so reflection reads it, and its onRefresh
        // is called the way a finished pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Reads whichever popup window the app showed last.
     */
    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * Always reads from the receiving-address list, whatever screen it is given.
     */
    fun row(activity: Activity, index: Int): View =
            activity.findViewById<RecyclerView>(R.id.receive_address_view).getChildAt(index)

    fun rows(activity: Activity, list: Int, vararg ids: Int): List<List<String>> {
        val view = activity.findViewById<RecyclerView>(list)
        // A hidden list counts as having no rows, so callers can wait for it to appear.
        if (view.visibility != View.VISIBLE) return emptyList()
        // Each row is mapped to the texts of the given view ids, in the order the ids are passed.
        return (0 until view.childCount).map { i -> ids.map { view.getChildAt(i).findViewById<TextView>(it).text.toString() } }
    }

    fun addressRows(list: Activity) =
            rows(list, R.id.receive_address_view, R.id.receiver_tv, R.id.receive_phone_tv, R.id.receive_address_tv)

    /**
     * Returns the screen the tap started, or null for buttons that start none, such as delete or
     * the default marker.
     */
    fun clickInRow(list: Activity, index: Int, id: Int): Activity? {
        row(list, index).findViewById<View>(id).performClick()
        return AppHost.next()
    }

    fun fillAddress(edit: Activity, people: String, phone: String, address: String) {
        edit.findViewById<EditText>(R.id.edit_receiver).setText(people)
        edit.findViewById<EditText>(R.id.edit_receive_phone).setText(phone)
        edit.findViewById<EditText>(R.id.edit_receive_address).setText(address)
    }

    fun save(edit: Activity, list: Activity) {
        edit.findViewById<View>(R.id.save_edit_content).performClick()
        // Saving may wait for the backend, so the editor is polled until it finishes before its
        // result is handed back.
        AppHost.waitFor { edit.isFinishing }
        returnResult(edit, list)
    }

    /**
     * Formats in the JVM's default time zone and locale, so the expected strings follow the
     * machine that runs the tests.
     */
    fun time(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(millis))
}
