/*
 * Runs the shop tab, goods details, points and money purchases and the order screens against the
 * backend, and checks both the screens and the backend state they leave. openMain logs in and
 * opens the home screen directly, and openShop goes on to tab 2; openGoods, chooseStyle and
 * payWith then drive a purchase, and openList opens an order list once it has its rows. Orders,
 * goods and accounts are added to backend.state before the screens load so each list shows them.
 * The later tests hold the backend's lock to keep answers back while screens are left, lists
 * dragged or rows tapped, then release it and check each answer lands once and on the right row.
 */
package com.nc.liteapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.nc.liteapp.module.home.shoppingmall.CollectingDetailActivity
import com.nc.liteapp.module.home.shoppingmall.CompleteDetailActivity
import com.nc.liteapp.module.home.shoppingmall.DeliveringDetailActivity
import com.nc.liteapp.module.home.shoppingmall.ExchangeDetailActivity
import com.nc.liteapp.module.home.shoppingmall.GoodsDetailsActivity
import com.nc.liteapp.module.home.shoppingmall.MyOrderActivity
import com.nc.liteapp.module.home.shoppingmall.SelectAddressActivity
import com.nc.liteapp.module.personal.AllOrderActivity
import com.nc.liteapp.widget.AllOrderAdapter
import com.nc.liteapp.widget.ExchangeAdapter
import com.nc.liteapp.widget.PicSelectView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.text.SimpleDateFormat
import java.util.Date

/** The shop tab, goods details, points exchange, wallet and Alipay purchases, and the order screens. */
class ShopJobsTest : JobTest() {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The main screen after logging in, once it has its tabs and drawer. */
    private fun openMain(phone: String = SEED_PHONE): MainActivity {
        // Opens the home screen without splash or guide, so the permission requests it starts are
        // cleared before the test looks at started screens.
        logIn(phone)
        val main = AppHost.launch(MainActivity::class.java)
        // The home pages exist once the ViewPager has its adapter.
        AppHost.waitFor { main.findViewById<ViewPager>(R.id.homeVp).adapter != null }
        shadowOf(app).clearNextStartedActivities() // the permission requests
        return main
    }

    /** The main screen on its "商城" tab. */
    private fun openShop(phone: String = SEED_PHONE): MainActivity {
        val main = openMain(phone)
        // Tab 2 is the shop.
        main.findViewById<TabLayout>(R.id.Wayto_tabLayout).getTabAt(2)!!.select()
        AppHost.idle()
        return main
    }

    /**
     * Only rows laid out now; rows scrolled away are not among them.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Waits until a laid-out row shows the text, then returns the first such row.
     */
    private fun row(list: RecyclerView, text: String): View {
        AppHost.waitFor { rows(list).any { text in AppHost.texts(it) } }
        return rows(list).first { text in AppHost.texts(it) }
    }

    /** Taps a goods item in a shop grid and opens its detail screen with its delivery address. */
    private fun openGoods(main: Activity, listId: Int, name: String): GoodsDetailsActivity {
        row(main.findViewById(listId), name).performClick()
        val goods = AppHost.next() as GoodsDetailsActivity
        // The detail screen is ready once its delivery address has been filled in.
        AppHost.waitFor { goods.findViewById<TextView>(R.id.shopping_receive_address).text.isNotEmpty() }
        return goods
    }

    /** The row at [pos] of a list, scrolled into view. */
    private fun item(list: RecyclerView, pos: Int): View {
        // Scrolls first and lets layout run, because findViewByPosition finds only rows that are
        // laid out.
        list.scrollToPosition(pos)
        AppHost.idle()
        return list.layoutManager!!.findViewByPosition(pos)!!
    }

    /**
     * A pull-to-refresh let go: SwipeRefreshLayout calls its (private) listener at the end of its
     * spinner animation, which is not drawn here.
     */
    private fun pull(swipe: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** Scrolls a list to its end and drags it a little further up, as a finger does, then lets go. */
    private fun dragToEnd(list: RecyclerView, wait: Long = 500) {
        // The list is scrolled to its last item first, so the drag below goes past the end.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppHost.idle()
        fun touch(action: Int, time: Long, y: Float) = list.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10f, y, 0))
        // The finger moves from y = 200 to 160 over two seconds, pulling the list up past its end
        // as a load-more gesture.
        touch(MotionEvent.ACTION_DOWN, 0, 200f)
        touch(MotionEvent.ACTION_MOVE, 1000, 180f)
        touch(MotionEvent.ACTION_MOVE, 2000, 160f)
        touch(MotionEvent.ACTION_UP, 2000, 160f)
        AppHost.idle(wait) // the lists wait 500 ms before they ask for more
    }

    /** As AppHost.next(), keeping the controller that takes the screen away (to the browser) and back. */
    private fun <T : Activity> nextController(cls: Class<T>) = Robolectric.buildActivity(cls, shadowOf(app).nextStartedActivity).setup()

    /**
     * The pay or exchange popup the last tap opened.
     */
    private fun popup(): PopupWindow = shadowOf(app).latestPopupWindow

    /**
     * Looks the view up inside the given view, so the same helper serves screens, popups and rows.
     */
    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()

    /** Picks style number [style] and [count] pieces in the style dialog of a priced goods item. */
    private fun chooseStyle(goods: GoodsDetailsActivity, style: Int, count: Int) {
        // The style dialog opens from select_color_view.
        click(goods.window.decorView, R.id.select_color_view)
        AppHost.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val styles = dialog.findViewById<RecyclerView>(R.id.select_buy_color_view)!!
        // A touch down on the row selects the style, as the row reacts to the touch.
        styles.getChildAt(style).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The count starts at 1, so count − 1 taps on plus: chooseStyle(goods, 1, 2) taps it once.
        repeat(count - 1) { dialog.findViewById<View>(R.id.select_buy_plus)!!.performClick() }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
    }

    /** Pays in the pay-way popup of a priced goods item with the given row. */
    private fun payWith(goods: GoodsDetailsActivity, wayId: Int) {
        // For a priced item the buy button opens the pay-way popup; a row there must be picked
        // before confirm.
        click(goods.window.decorView, R.id.redeem_now_btn)
        val pop = popup().contentView
        click(pop, wayId)
        click(pop, R.id.confirm_pay_charging)
    }

    /**
     * Peeks without taking the intent off the queue, so AppHost.next() can still open it.
     */
    private fun startedNext(): Boolean = shadowOf(app).peekNextStartedActivity() != null

    /**
     * The style dialog is an AlertDialog; any other showing dialog is taken as the loading one.
     */
    private fun loadingShown() = ShadowDialog.getShownDialogs().any { it.isShowing && it !is AlertDialog }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Formats milliseconds in the JVM's time zone, as the detail screens show them.
     */
    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    /** An order of the seed account as the backend holds it after the merchant's steps. */
    private fun order(id: Int, status: Int): BackendServer.Order {
        // Copies goods, address and creation time from the seed order so the new order shows the
        // same row content.
        val o = backend.state.orders[0]
        return BackendServer.Order().apply {
            // orderNo grows with the id, so order 2 has the seed order's number plus 2 and the
            // detail screens can be told apart.
            orderForGoodsId = id; userId = 1; orderNo = 20240301100000000L + id; this.status = status
            goodIds = "1"; good = o.good; receivingAddress = o.receivingAddress; receivingAddressId = 1
            // Delivered orders (status above 1) get the seed delivery time, completed ones (above
            // 2) a completion one hour (3600000 ms) after it.
            createTime = o.createTime; deliveryTime = if (status > 1) o.deliveryTime else 0
            completeTime = if (status > 2) o.deliveryTime + 3600000 else 0
        }
    }

    /**
     * A second account, userId 2, with its phone as nick and the given role; logIn uses the
     * default SEED_PASSWORD for it.
     */
    private fun addAccount(phone: String, role: Int): BackendServer.Account = BackendServer.Account().apply {
        userId = 2; account = phone; password = "e14fcd72fc01736928c70c08a0328de5"; nick = phone; role_type = role
        backend.state.accounts.add(this)
    }

    /**
     * Adds n points goods with ids from 10 and points from 100; with the two seed points goods,
     * addGoods(10) makes 12, a first page of 10 and a second of 2.
     */
    private fun addGoods(n: Int) = repeat(n) { i ->
        backend.state.goods.add(BackendServer.Good().apply {
            // The pictures of the first seed goods item, so each grid row gets an image.
            goodId = 10 + i; type = 1; goodName = "靠枕$i"; integral = 100 + i; goodPictures = backend.state.goods[0].goodPictures
        })
    }

    // ------------------------------------------------------------------------------ jobs

    /** A role-1 member sees the points goods; an agent sees 积分商城 (load-more, pull-to-refresh) and 按摩椅. */
    @Test
    fun browseShopTab() {
        // A role-1 account sees the member grid item_page_view.
        addAccount("13900000000", 1)
        var main = openShop("13900000000")
        val grid = main.findViewById<RecyclerView>(R.id.item_page_view)
        val pillow = row(grid, "按摩靠垫")
        assertTrue(AppHost.texts(pillow).containsAll(listOf("300", "积分")))
        assertTrue("颈椎按摩仪" in AppHost.texts(row(grid, "颈椎按摩仪")))
        // The chair, sold for money, is not in a member's grid.
        assertFalse(rows(grid).any { "家用按摩椅" in AppHost.texts(it) })
        AppHost.waitFor { pillow.findViewById<ImageView>(R.id.goods_picture).drawable != null }

        // From here the seed account, an agent, sees the points and money tabs.
        addGoods(10)
        main = openShop()
        assertTrue(AppHost.texts(main).containsAll(listOf("积分商城", "按摩椅")))
        val points = main.findViewById<RecyclerView>(R.id.item_integral_recycler_view)
        // The first page holds 10 of the 12 points goods.
        AppHost.waitFor { points.adapter!!.itemCount == 10 }
        val more = main.findViewById<SmartRefreshLayout>(R.id.integral_srl)
        more.autoLoadMore()
        // A load-more brings the other 2.
        AppHost.waitFor { points.adapter!!.itemCount == 12 && !more.isLoading }
        more.autoRefresh()
        // A refresh starts again from the first page of 10.
        AppHost.waitFor { points.adapter!!.itemCount == 10 && !more.isRefreshing }
        assertTrue(AppHost.texts(row(points, "颈椎按摩仪")).contains("800"))
        // Tab 1 of the agent tabs lists money goods.
        main.findViewById<TabLayout>(R.id.agent_shop_tabLayout).getTabAt(1)!!.select()
        val chair = row(main.findViewById(R.id.item_money_recycler_view), "家用按摩椅")
        assertTrue(AppHost.texts(chair).containsAll(listOf("￥", "199")))
        AppHost.waitFor { chair.findViewById<ImageView>(R.id.goods_picture).drawable != null }
    }

    /** A goods item's details and default address; SelectAddressActivity changes where the order goes. */
    @Test
    fun openGoodsItem() {
        // A second address of the seed account, to choose in SelectAddressActivity.
        backend.state.addresses.add(BackendServer.Address().apply {
            receivingAddressId = 2; userId = 1; receivingPeople = "李四"; phone = "13900000001"; addressDeatail = "上海市浦东新区世纪大道2号"
        })
        val goods = openGoods(openShop(), R.id.item_integral_recycler_view, "颈椎按摩仪")
        assertEquals("颈椎按摩仪", text(goods, R.id.shopping_goods_name))
        assertEquals("白色", text(goods, R.id.shopping_goods_detailed_color))
        assertEquals("800", text(goods, R.id.shopping_goods_points))
        assertEquals("10.0元", text(goods, R.id.shopping_goods_freight))
        // The default address shows three spaces between name and phone; the chosen one below
        // shows two.
        assertEquals("张三   13800000000\r\n北京市朝阳区建国路1号", text(goods, R.id.shopping_receive_address))
        val banner = goods.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager
        // The goods item has one picture, so the banner has one page.
        assertEquals(1, banner.adapter!!.count)
        AppHost.waitFor { (banner.getChildAt(0) as ImageView).drawable != null }

        click(goods.window.decorView, R.id.edit_receive_address_btn)
        val select = AppHost.next() as SelectAddressActivity
        row(select.findViewById(R.id.select_address_view), "李四").performClick()
        // Tapping a row chooses it and finishes the screen.
        assertTrue(select.isFinishing)
        // The result is handed to the detail screen by hand, as Android would when the address
        // screen closes.
        shadowOf(goods).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("李四  13900000001\r\n上海市浦东新区世纪大道2号", text(goods, R.id.shopping_receive_address))
        click(goods.window.decorView, R.id.redeem_now_btn)
        click(popup().contentView, R.id.confirm_exchange)
        // The exchange makes the second order, sent to the chosen address.
        AppHost.waitFor { backend.state.orders.size == 2 }
        assertEquals("李四", backend.state.orders[1].receivingAddress.receivingPeople)
    }

    /** Points exchange: the order is made, the points taken, 待发货 lists it and the drawer badge counts it. */
    @Test
    fun exchangePoints() {
        // The seed account exchanges the 300-point pillow.
        val main = openShop()
        val goods = openGoods(main, R.id.item_integral_recycler_view, "按摩靠垫")
        click(goods.window.decorView, R.id.redeem_now_btn)
        val confirm = popup().contentView
        assertTrue("300" in AppHost.texts(confirm))
        click(confirm, R.id.confirm_exchange)
        AppHost.waitFor { startedNext() }
        val orders = AppHost.next() as MyOrderActivity
        // The order screen opens on page 0, 待发货.
        assertEquals(0, orders.findViewById<ViewPager>(R.id.my_order_Vp).currentItem)
        assertTrue("300积分" in AppHost.texts(row(orders.findViewById(R.id.delivery_goods_view), "按摩靠垫")))
        // The seed account has 2000 points; 2000 − 300 = 1700.
        assertEquals(1700.0, backend.account(1).integral, 0.0)
        // A new order is waiting for delivery (status 1), cost 300 points, for goods "1".
        with(backend.state.orders.last()) { assertEquals(listOf(1, 300, "1"), listOf(status, consumeIntegral, goodIds)) }
        click(goods.window.decorView, R.id.top_back_iv)
        // Back on the home screen the points shown follow the backend.
        AppHost.waitFor { text(main, R.id.available_point) == "1700" }

        click(main.window.decorView, R.id.personal_iv)
        // The drawer badge counts the one order waiting for delivery.
        val badge = main.findViewById<TextView>(R.id.delivery_num)
        AppHost.waitFor { badge.visibility == View.VISIBLE && badge.text == "1" }
    }

    /** An agent buys two chairs of a chosen style with the wallet. */
    @Test
    fun buyWithWallet() {
        // Two styles, so style 1 is 白色.
        backend.state.goods[2].color = "黑色,白色"
        val main = openShop()
        main.findViewById<TabLayout>(R.id.agent_shop_tabLayout).getTabAt(1)!!.select()
        val goods = openGoods(main, R.id.item_money_recycler_view, "家用按摩椅")
        // A money item shows its price in yuan and a buy button instead of an exchange one.
        assertEquals(listOf("￥199.0", "立即购买"), listOf(text(goods, R.id.shopping_goods_points), text(goods, R.id.redeem_now_btn_text)))
        // Style 1, two pieces.
        chooseStyle(goods, 1, 2)
        payWith(goods, R.id.charging_wallet_pay)
        AppHost.waitFor { startedNext() }
        // The detail screen finishes once the order screen starts.
        assertTrue(goods.isFinishing)
        val orders = AppHost.next() as MyOrderActivity
        assertTrue(AppHost.texts(row(orders.findViewById(R.id.delivery_goods_view), "家用按摩椅")).containsAll(listOf("199元", "2")))
        // Two chairs at 199 cost 398: 500 − 398 = 102.
        assertEquals(102.0, backend.account(1).money, 0.001)
        // The order records the style, the count as a string and the total.
        with(backend.state.orders.last()) { assertEquals(listOf("白色", "2", 398.0), listOf(goodType, orderNums, consumeMoney)) }
    }

    /** An Alipay purchase: the pay page opens; unpaid on return; once paid the order is made. */
    @Test
    fun buyWithAlipay() {
        val main = openShop()
        main.findViewById<TabLayout>(R.id.agent_shop_tabLayout).getTabAt(1)!!.select()
        row(main.findViewById(R.id.item_money_recycler_view), "家用按摩椅").performClick()
        // Kept as a controller for the trip to the payment page and back.
        val screen = nextController(GoodsDetailsActivity::class.java)
        val goods = screen.get()
        AppHost.waitFor { text(goods, R.id.shopping_receive_address).isNotEmpty() }
        // Style 0 of the seed goods, which the order below records as 黑色.
        chooseStyle(goods, 0, 1)
        payWith(goods, R.id.charging_ali_pay)
        AppHost.waitFor { startedNext() }
        val browser = shadowOf(app).nextStartedActivity
        val payment = backend.state.payments.values.single()
        // The pay page opens as an ACTION_VIEW intent for the payment's number on the backend.
        assertEquals(listOf(Intent.ACTION_VIEW, "http://localhost:18089/pay/" + payment.no), listOf(browser.action, browser.dataString))
        // The payment is for 0.01, not the listed 199.
        assertEquals(0.01, payment.money, 0.0)
        // No loading dialog is left on while the user is away.
        assertFalse(loadingShown())

        // Back while unpaid: the status message is toasted and no order is made.
        screen.pause().stop().restart().resume()
        AppHost.idle(500)
        AppHost.waitFor { lastToast() == "交易创建，等待买家付款" }
        assertEquals(1, backend.state.orders.size)

        // Once the backend has the payment as paid, the next return makes the order and opens the
        // exchange records.
        payment.status = "TRADE_SUCCESS"
        screen.pause().stop().restart().resume()
        AppHost.idle(500)
        AppHost.waitFor { startedNext() }
        val records = AppHost.next() as ExchangeDetailActivity
        assertTrue("-199元" in AppHost.texts(row(records.findViewById(R.id.exchange_detail_view), "家用按摩椅")))
        // The order keeps the payment's order id, its style and the amount paid.
        with(backend.state.orders.last()) { assertEquals(listOf("黑色", 0.01, payment.orderForGoodsId), listOf(goodType, consumeMoney, orderForGoodsId)) }
    }

    /** 待发货 and 待收货 with their detail screens; confirm receipt (list and detail) and delete. */
    @Test
    fun myOrders() {
        // Order 2 waits for delivery, order 3 for receipt, beside the seed order 1.
        backend.state.orders.addAll(listOf(order(2, 1), order(3, 2)))
        val main = openMain()
        // delivery_btn opens 我的订单 on 待发货.
        click(main.window.decorView, R.id.delivery_btn)
        val orders = AppHost.next() as MyOrderActivity
        row(orders.findViewById(R.id.delivery_goods_view), "按摩靠垫").performClick()
        val delivering = AppHost.next() as DeliveringDetailActivity
        AppHost.waitFor { text(delivering, R.id.order_detail_ordernum) == "20240301100000002" }
        assertEquals(listOf("张三", "13800000000", "北京市朝阳区建国路1号", "按摩靠垫", "-300", time(1709258400000)),
            listOf(R.id.order_detail_receiver, R.id.order_detail_phone, R.id.order_detail_address, R.id.order_detail_goods_name,
                R.id.order_detail_consume_points, R.id.order_detail_time).map { text(delivering, it) })

        orders.findViewById<TabLayout>(R.id.tab_item).getTabAt(1)!!.select()
        val receiving = orders.findViewById<RecyclerView>(R.id.collecting_goods_view)
        // Two orders wait for receipt: 3 and the seed order 1.
        AppHost.waitFor { receiving.adapter?.itemCount == 2 }
        // Confirming the first row receives order 3, which leaves one row.
        click(item(receiving, 0), R.id.confirm_receipt)
        AppHost.waitFor { receiving.adapter!!.itemCount == 1 }
        assertEquals(3, backend.state.orders.first { it.orderForGoodsId == 3 }.status)
        item(receiving, 0).performClick()
        val collecting = AppHost.next() as CollectingDetailActivity
        // The remaining row is the seed order 1.
        AppHost.waitFor { text(collecting, R.id.collecting_detail_ordernum) == "20240301100000001" }
        assertEquals(listOf("张三", time(1709258400000), time(1709344800000)), listOf(R.id.collecting_detail_receiver,
            R.id.collecting_detail_exchange_time, R.id.collecting_detail_confirm_time).map { text(collecting, it) })
        // Confirming in the detail screen receives order 1, finishes the screen and opens the
        // completed detail.
        click(collecting.window.decorView, R.id.collecting_detail_btn)
        AppHost.waitFor { startedNext() }
        assertTrue(collecting.isFinishing)
        val complete = AppHost.next() as CompleteDetailActivity
        val done = backend.state.orders.first { it.orderForGoodsId == 1 }
        assertEquals(3, done.status)
        AppHost.waitFor { text(complete, R.id.complete_detail_complete_time) == time(done.completeTime) }
        assertEquals("北京市朝阳区建国路1号", text(complete, R.id.complete_detail_address))
        // Deleting from the completed detail removes order 1 from the backend, leaving 2 and 3.
        click(complete.window.decorView, R.id.complete_detail_btn)
        AppHost.waitFor { complete.isFinishing }
        assertEquals(listOf(2, 3), backend.state.orders.map { it.orderForGoodsId })
    }

    /** All orders: each status with its own row and action; deleting one after another deletes the right ones. */
    @Test
    fun allOrders() {
        // Orders 2 (status 1), 3 and 4 (status 3), beside the seed order 1.
        backend.state.orders.addAll(listOf(order(2, 1), order(3, 3), order(4, 3)))
        val main = openMain()
        val (all, list) = openList<AllOrderActivity>(main, R.id.all_order_rl, R.id.all_order_recycler_view, 4)
        // Newest first: 4 and 3 completed, 2 waiting for delivery, 1 waiting for receipt.
        assertEquals(listOf("已完成", "已完成", "待发货", "待收货"),
            (0..3).map { i -> AppHost.texts(item(list, i)).first { it.startsWith("待") || it == "已完成" } })
        // The last row, order 1, is received.
        click(item(list, 3), R.id.confirm_receipt)
        AppHost.waitFor { backend.state.orders[0].status == 3 }
        // Row 2 is order 2, which opens its delivering detail with its id.
        item(list, 2).performClick()
        assertEquals(2, (AppHost.next() as DeliveringDetailActivity).intent.getIntExtra("orderForGoodsId", 0))
        // Deleting the top row twice removes 4, then 3, leaving orders 1 and 2.
        click(item(list, 0), R.id.delete_order)
        AppHost.waitFor { list.adapter!!.itemCount == 3 }
        click(item(list, 0), R.id.delete_order)
        AppHost.waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(listOf(1, 2), backend.state.orders.map { it.orderForGoodsId })
    }

    // ------------------------------------------------------------------------------ rules

    /** Too few points: "积分不足", no order. */
    @Test
    fun exchangeNeedsEnoughPoints() {
        // A member account with a default address, so the detail screen fills in.
        addAccount("13900000000", 1)
        backend.state.addresses.add(BackendServer.Address().apply {
            receivingAddressId = 2; userId = 2; receivingPeople = "李四"; phone = "13900000000"; addressDeatail = "上海"; defaultAddress = 1
        })
        val goods = openGoods(openShop("13900000000"), R.id.item_page_view, "按摩靠垫")
        click(goods.window.decorView, R.id.redeem_now_btn)
        click(popup().contentView, R.id.confirm_exchange)
        AppHost.idle()
        // The member's points do not cover the pillow.
        assertEquals("积分不足", lastToast())
        // A second later still nothing has opened and no order was added.
        AppHost.idle(1000)
        assertFalse(startedNext())
        assertEquals(1, backend.state.orders.size)
    }

    /** No style, no pay way, too little money: each is refused with its message and no loading left on. */
    @Test
    fun walletPurchaseRefusals() {
        val main = openShop()
        main.findViewById<TabLayout>(R.id.agent_shop_tabLayout).getTabAt(1)!!.select()
        val goods = openGoods(main, R.id.item_money_recycler_view, "家用按摩椅")
        click(goods.window.decorView, R.id.redeem_now_btn)
        // Buying before a style is chosen toasts and opens no popup.
        assertEquals("请先选择商品款式及数量", lastToast())
        assertNull(shadowOf(app).latestPopupWindow)

        // Three chairs cost 597, more than the balance of 500.
        chooseStyle(goods, 0, 3)
        click(goods.window.decorView, R.id.redeem_now_btn)
        val pop = popup().contentView
        // Confirming with no pay way chosen is refused.
        click(pop, R.id.confirm_pay_charging)
        assertEquals("请选择一种支付方式", lastToast())
        assertFalse(loadingShown())
        click(pop, R.id.charging_wallet_pay)
        click(pop, R.id.confirm_pay_charging)
        // 597 exceeds 500, so the wallet refuses.
        assertEquals("钱包余额不足", lastToast())
        assertFalse(loadingShown())
        AppHost.idle(1000)
        assertFalse(startedNext())
        // Nothing was ordered or paid.
        assertEquals(listOf(1, 500.0), listOf(backend.state.orders.size, backend.account(1).money))
    }

    /** All orders and exchange records (after a pull-to-refresh) load page 1 at the end of page 0. */
    @Test
    fun orderListsLoadTheNextPage() {
        // Orders 2 to 12 beside the seed order 1: twelve, a page of 10 and a page of 2.
        backend.state.orders.addAll((2..12).map { order(it, 1) })
        val newestFirst = (12 downTo 1).toList()
        val main = openShop()
        val (all, list) = openList<AllOrderActivity>(main, R.id.all_order_rl, R.id.all_order_recycler_view, 10)
        // Dragging past the end loads page 1.
        dragToEnd(list)
        AppHost.waitFor { list.adapter!!.itemCount > 10 }
        // The two pages together give all twelve, newest first, none twice.
        assertEquals(newestFirst, (list.adapter as AllOrderAdapter).items.map { it.orderForGoodsId })

        val (records, rec) = openList<ExchangeDetailActivity>(main, R.id.record_of_conversion_view, R.id.exchange_detail_view, 10)
        val first = rec.adapter
        // A pull sets a new adapter, so the wait is for a different adapter object.
        pull(records.findViewById(R.id.exchange_swipe_view))
        AppHost.waitFor { rec.adapter !== first }
        dragToEnd(rec)
        // The records page load either adds rows or toasts that the list is complete.
        AppHost.waitFor { rec.adapter!!.itemCount > 10 || lastToast() == "发货列表已加载完毕" }
        assertEquals(newestFirst, (rec.adapter as ExchangeAdapter).items.map { it.orderForGoodsId })
    }

    /** Opens an order list from the home screen's button; returns its screen and list once that many rows show. */
    private fun <T : Activity> openList(main: MainActivity, button: Int, listId: Int, rows: Int): Pair<T, RecyclerView> {
        // Opens the list screen from a home button and waits until the expected count of rows is
        // there.
        click(main.window.decorView, button)
        @Suppress("UNCHECKED_CAST") val screen = AppHost.next() as T
        val list = screen.findViewById<RecyclerView>(listId)
        AppHost.waitFor { list.adapter?.itemCount == rows }
        return screen to list
    }

    // ------------------------------------- late or repeated answers, kept choices

    /** The scroll listeners a list has (RecyclerView keeps them in a private list). */
    private fun scrollListeners(list: RecyclerView) =
        (RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(list) as List<*>).size

    /** Answers that arrive after the shop tab's pages were taken away find no view to fill. */
    @Test
    fun shopTabLeftWhileLoading() {
        // Leaves the shop tab while its answers are held back.
        val main = openMain()
        val pages = main.findViewById<ViewPager>(R.id.homeVp)
        // Tab 2 is shown and left while no answer can arrive.
        synchronized(backend) { // the backend stand-in answers once the block ends
            pages.setCurrentItem(2, false)
            AppHost.idle()
            pages.setCurrentItem(0, false)
            AppHost.idle()
        }
        // The held answers now arrive for pages no longer shown.
        AppHost.settle()
        pages.setCurrentItem(2, false)
        // Shown again, the tab loads its two seed points goods.
        AppHost.waitFor { main.findViewById<RecyclerView>(R.id.item_integral_recycler_view)?.adapter?.itemCount == 2 }
    }

    /** The shop tab, made again, asks once for the points after a purchase's broadcast. */
    @Test
    fun shopTabRefreshesPointsOnce() {
        val main = openMain()
        val pages = main.findViewById<ViewPager>(R.id.homeVp)
        // OkGo's OkHttp dispatcher, whose running and queued calls count the requests.
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        /** The requests that one broadcast sets off (receivers of earlier tests' screens too). */
        fun asked(): Int = synchronized(backend) {
            // Sent and counted while the backend's lock is held, so the requests are still running
            // or queued.
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("android.intent.action.CART_BROADCAST").putExtra("data", "refresh"))
            AppHost.idle()
            calls.runningCallsCount() + calls.queuedCallsCount()
        }.also { AppHost.settle() }
        pages.setCurrentItem(2, false)
        AppHost.settle()
        // The count for the tab as first made, with any receivers already registered.
        val once = asked()
        // Leaving tab 2 and coming back makes the shop tab again.
        listOf(0, 2).forEach { pages.setCurrentItem(it, false); AppHost.idle() }
        AppHost.settle()
        // The remade tab does not add a request of its own to the same broadcast.
        assertEquals(once, asked())
    }

    /** Leaving 我的订单 while its lists load, or while a load-more waits its 500 ms. */
    @Test
    fun ordersLeftWhileLoading() {
        // Eleven more orders waiting for receipt make twelve with the seed order.
        backend.state.orders.addAll((2..12).map { order(it, 2) })
        logIn()
        // Opens 我的订单 on its second page, 待收货.
        val intent = Intent(app, MyOrderActivity::class.java).putExtra("currentItem", 1)
        // Made and destroyed while its answers are held back.
        synchronized(backend) { Robolectric.buildActivity(MyOrderActivity::class.java, intent).setup().pause().stop().destroy() }
        AppHost.settle()
        val screen = Robolectric.buildActivity(MyOrderActivity::class.java, intent).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.collecting_goods_view)
        AppHost.waitFor { list.adapter?.itemCount == 10 }
        // No wait after the drag, so the screen is destroyed while the load-more waits its 500 ms.
        dragToEnd(list, 0)
        screen.pause().stop().destroy()
        // The test passes if the load-more's delay and the late answers find the destroyed screen
        // without failing.
        AppHost.idle(1000)
        AppHost.settle()
    }

    /** A load-more that fails is asked for again by the next load-more; the tab shown again starts at the first page. */
    @Test
    fun pointsLoadMoreAfterFailure() {
        addGoods(10)
        val main = openShop()
        val points = main.findViewById<RecyclerView>(R.id.item_integral_recycler_view)
        AppHost.waitFor { points.adapter!!.itemCount == 10 }
        val more = main.findViewById<SmartRefreshLayout>(R.id.integral_srl)
        // With the backend stopped, the load-more fails.
        backend.stop()
        more.autoLoadMore()
        AppHost.waitFor { !more.isLoading }
        // A new backend, with its seed goods and the ten added again.
        backend = AppHost.freshBackend()
        addGoods(10)
        more.autoLoadMore()
        AppHost.waitFor { !more.isLoading }
        // The failed page is asked for again: 10 + 2 = 12.
        assertEquals(12, points.adapter!!.itemCount)

        val pages = main.findViewById<ViewPager>(R.id.homeVp)
        // Leaving tab 2 and coming back shows the tab again from its first page of 10.
        listOf(0, 2).forEach { pages.setCurrentItem(it, false); AppHost.idle() }
        AppHost.settle()
        assertEquals(10, main.findViewById<RecyclerView>(R.id.item_integral_recycler_view).adapter!!.itemCount)
    }

    /** Two end-of-list drags before the answer load the next page once; pulls leave one scroll listener. */
    @Test
    fun orderListsLoadEachPageOnce() {
        backend.state.orders.addAll((2..12).map { order(it, 1) })
        val newestFirst = (12 downTo 1).toList()
        val main = openShop()
        val (all, list) = openList<AllOrderActivity>(main, R.id.all_order_rl, R.id.all_order_recycler_view, 10)
        // Each pull sets a new adapter.
        repeat(2) { val before = list.adapter; pull(all.findViewById(R.id.all_order_swipe_view)); AppHost.waitFor { list.adapter !== before } }
        // Two pulls still leave a single scroll listener.
        assertEquals(1, scrollListeners(list))
        // Two drags while the first answer is held back.
        synchronized(backend) { dragToEnd(list); dragToEnd(list) }
        AppHost.settle()
        // Page 1 was added once: twelve orders, none twice.
        assertEquals(newestFirst, (list.adapter as AllOrderAdapter).items.map { it.orderForGoodsId })

        val (records, rec) = openList<ExchangeDetailActivity>(main, R.id.record_of_conversion_view, R.id.exchange_detail_view, 10)
        // The same for the exchange records.
        synchronized(backend) { dragToEnd(rec); dragToEnd(rec) }
        AppHost.settle()
        assertEquals(newestFirst, (rec.adapter as ExchangeAdapter).items.map { it.orderForGoodsId })
    }

    /** Two rows deleted (全部订单) or received (待收货) before the first answer: each answer takes its own row. */
    @Test
    fun twoRowsAnsweredTogether() {
        // Newest first the list shows 4, 3, 2, 1; orders 2 and 1 wait for receipt.
        backend.state.orders.addAll(listOf(order(2, 2), order(3, 3), order(4, 3)))
        val main = openMain()
        val (all, list) = openList<AllOrderActivity>(main, R.id.all_order_rl, R.id.all_order_recycler_view, 4)
        synchronized(backend) {
            // Deletes order 4, then order 3, before either answer.
            click(item(list, 0), R.id.delete_order)
            Thread.sleep(300) // the first request reaches the backend first
            click(item(list, 1), R.id.delete_order)
        }
        AppHost.settle()
        // Each answer removed its own row: 2 and 1 remain.
        assertEquals(listOf(2, 1), (list.adapter as AllOrderAdapter).items.map { it.orderForGoodsId })

        click(main.window.decorView, R.id.delivery_btn)
        val orders = AppHost.next() as MyOrderActivity
        orders.findViewById<TabLayout>(R.id.tab_item).getTabAt(1)!!.select()
        val receiving = orders.findViewById<RecyclerView>(R.id.collecting_goods_view)
        AppHost.waitFor { receiving.adapter?.itemCount == 2 }
        synchronized(backend) {
            // Receives orders 2 and 1 before either answer.
            click(item(receiving, 0), R.id.confirm_receipt)
            Thread.sleep(300)
            click(item(receiving, 1), R.id.confirm_receipt)
        }
        AppHost.settle()
        // Both rows go, and the backend has both remaining orders received.
        assertEquals(0, receiving.adapter!!.itemCount)
        assertEquals(listOf(3, 3), backend.state.orders.map { it.status })
    }

    /** The chosen style keeps its highlight and stays chosen while the style list scrolls. */
    @Test
    fun chosenStyleSurvivesScrolling() {
        // Twenty styles, so the list scrolls and recycles its rows.
        backend.state.goods[2].color = (0..19).joinToString(",") { "款式颜色$it" }
        val main = openShop()
        main.findViewById<TabLayout>(R.id.agent_shop_tabLayout).getTabAt(1)!!.select()
        val goods = openGoods(main, R.id.item_money_recycler_view, "家用按摩椅")
        click(goods.window.decorView, R.id.select_color_view)
        AppHost.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val styles = dialog.findViewById<RecyclerView>(R.id.select_buy_color_view)!!
        // Style 1 is chosen.
        styles.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // A chosen style's button text is white.
        fun blue(pos: Int) = styles.layoutManager!!.findViewByPosition(pos)!!.findViewById<TextView>(R.id.select_color_btn).currentTextColor == Color.WHITE
        styles.scrollToPosition(19)
        AppHost.idle()
        // Scrolled to the end, no row laid out shows as chosen: a recycled row does not keep the
        // highlight.
        assertEquals(emptyList<Int>(), (0..19).filter { styles.layoutManager!!.findViewByPosition(it) != null && blue(it) })
        styles.scrollToPosition(0)
        AppHost.idle()
        // Back at the top only style 1 is highlighted.
        assertEquals(listOf(false, true), listOf(blue(0), blue(1)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        // The chosen style reaches the goods screen.
        assertEquals("款式颜色1", goods.massageMsg.color)
    }

    /** A member's chosen style is shown once per choice; the screen's listener ends with the screen. */
    @Test
    fun chosenStyleShownOnce() {
        backend.state.goods[2].color = "黑色,白色"
        val main = openShop()
        main.findViewById<TabLayout>(R.id.agent_shop_tabLayout).getTabAt(1)!!.select()
        // Role 0, a member, shows the chosen style in select_shopping_goods_color.
        MyApplication.instance.userInfoBean.role = 0
        row(main.findViewById(R.id.item_money_recycler_view), "家用按摩椅").performClick()
        val screen = nextController(GoodsDetailsActivity::class.java)
        val goods = screen.get()
        val shown = goods.findViewById<TextView>(R.id.select_shopping_goods_color)
        chooseStyle(goods, 1, 2)
        AppHost.waitFor { shown.text == "白色x2" }
        // Cleared by the test; 300 ms later the text is still empty, so the choice was shown only
        // once.
        shown.text = ""
        Thread.sleep(300)
        AppHost.idle()
        assertEquals("", shown.text)
        // A new choice is shown again.
        chooseStyle(goods, 0, 1)
        AppHost.waitFor { shown.text == "黑色x1" }
        screen.pause().stop().destroy()
        // The Runnable a Thread runs is held in its private target field.
        val target = Thread::class.java.getDeclaredField("target").apply { isAccessible = true }
        // After the screen is destroyed, no thread is left running a StyleChoiceListener.
        AppHost.waitFor(5000) { Thread.getAllStackTraces().keys.none { target.get(it)?.javaClass?.simpleName == "StyleChoiceListener" } }
    }

    /** A caller that gives its grown list of pictures again sees each picture once, then "+". */
    @Test
    fun pictureGridTakesTheCallersList() {
        // The caller keeps and grows the same list.
        val pics = mutableListOf("a.png")
        val view = PicSelectView(app)
        view.setData(pics)
        pics.add("b.png")
        // Given the grown list again, the grid shows a.png and b.png once each, then the + cell.
        view.setData(pics)
        assertEquals(listOf("a.png", "b.png", "+"), view.getData())
    }
}
