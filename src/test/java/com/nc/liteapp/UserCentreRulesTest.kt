package com.nc.liteapp

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.nc.liteapp.widget.BtnPayAdapter
import stubs.backend.BackendServer
import java.util.Calendar

/** The rules, branches and error paths the user-centre jobs rest on. */
class UserCentreRulesTest : UserCentreTest() {

    /** The last online_control entry switches the drawer's wallet row off. */
    @Test
    fun walletRowHiddenWhenOnlineControlIsOff() {
        backend.state.online_control.add(BackendServer.Control().apply { online = 0 })
        val main = openDrawer()
        AppHost.waitFor { main.findViewById<View>(R.id.my_wallet_rl).visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.view5).visibility)
    }

    /** No pay method chosen sends nothing; the WeChat row pays the default 100 as type 11; a closed trade says so and stays. */
    @Test
    fun rechargeNeedsAPayMethod() {
        val recharge = open(open(openDrawer(), R.id.my_wallet_rl), R.id.wallet_recharging_btn)
        recharge.findViewById<View>(R.id.recharging_btn).performClick()
        AppHost.idle()
        assertTrue(backend.state.payments.isEmpty())

        recharge.findViewById<View>(R.id.wechatpay).performClick()
        recharge.findViewById<View>(R.id.recharging_btn).performClick()
        startedIntent()
        val payment = backend.state.payments.values.single()
        assertEquals("11", payment.type)
        assertEquals(100.0, payment.money, 0.0)
        payment.status = "TRADE_CLOSED"
        leaveAndComeBack(recharge)
        AppHost.idle(500)
        AppHost.waitFor { lastToast() == "未付款交易超时关闭，或支付完成后全额退款" }
        assertFalse(recharge.isFinishing)
        assertEquals(500.0, backend.account(1).money, 0.0)
    }

    /** No consumption gives the empty view; a recharge made at 13:05 is shown at 13:05. */
    @Test
    fun recordsEmptyViewAndAfternoonTime() {
        backend.state.records.removeIf { it.inOrOut == 0 }
        backend.state.records.single().createTime = Calendar.getInstance().apply { set(2024, 2, 1, 13, 5) }.timeInMillis
        val consume = open(openDrawer(), R.id.my_consumption_rl)
        AppHost.waitFor {
            consume.findViewById<View>(R.id.empty_consume_view).visibility == View.VISIBLE &&
                    rows(consume, R.id.recharging_view).isNotEmpty()
        }
        assertEquals(View.INVISIBLE, consume.findViewById<View>(R.id.consume_view).visibility)
        assertEquals("2024-03-01 13:05", rows(consume, R.id.recharging_view, R.id.consume_time)[0][0])
    }

    /** No coupons gives the empty view and a pull-down ends; a coupon that arrives later shows after the next pull-down. */
    @Test
    fun couponsEmptyThenRefreshed() {
        val later = backend.state.coupons[0]
        backend.state.coupons.clear()
        val coupons = open(openDrawer(), R.id.my_coupons_rl)
        AppHost.waitFor { coupons.findViewById<View>(R.id.empty_coupons_view).visibility == View.VISIBLE }
        val swipe = coupons.findViewById<SwipeRefreshLayout>(R.id.swipe_view)
        pullToRefresh(swipe)
        AppHost.waitFor { !swipe.isRefreshing }

        backend.state.coupons.add(later)
        pullToRefresh(swipe)
        AppHost.waitFor { !swipe.isRefreshing }
        assertEquals(listOf(listOf("按摩现金券")), rows(coupons, R.id.my_coupons_view, R.id.coupon_description))
        assertTrue(coupons.findViewById<View>(R.id.my_coupons_view).isShown)
        assertEquals(View.INVISIBLE, coupons.findViewById<View>(R.id.empty_coupons_view).visibility)
    }

    /** Deleting the last address gives the empty view, and a pull-down on it ends. */
    @Test
    fun deletingTheLastAddress() {
        val list = open(open(openDrawer(), R.id.name_cl), R.id.receive_address_btn)
        AppHost.waitFor { addressRows(list).size == 1 }
        clickInRow(list, 0, R.id.receive_address_delete_tv)
        AppHost.waitFor { lastToast() == "收货地址删除成功" }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty_receive_address_view).visibility)
        assertTrue(backend.state.addresses.isEmpty())
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.receive_address_swipe_view)
        pullToRefresh(swipe)
        AppHost.waitFor { !swipe.isRefreshing }
    }

    /** With no sex on record, confirming the picker without a choice stores none, and the screen goes on working. */
    @Test
    fun sexPickerConfirmedWithoutChoice() {
        backend.account(1).sex = ""
        val info = open(openDrawer(), R.id.name_cl)
        info.findViewById<View>(R.id.select_sex_btn).performClick()
        popup().findViewById<View>(R.id.confirm_select_sex_btn).performClick()
        AppHost.idle()
        assertEquals("", text(info, R.id.info_sex_tv))

        info.findViewById<View>(R.id.select_sex_btn).performClick()
        popup().findViewById<View>(R.id.select_male_btn).performClick()
        popup().findViewById<View>(R.id.confirm_select_sex_btn).performClick()
        AppHost.waitFor { backend.account(1).sex == "男" }
    }

    /** Feedback under 15 characters, or a contact under 8, is refused on the screen and nothing is sent. */
    @Test
    fun feedbackTooShort() {
        val feedback = open(open(openDrawer(), R.id.setting_ll), R.id.user_feedback_tv)
        val message = feedback.findViewById<EditText>(R.id.feedback_message)
        val contact = feedback.findViewById<EditText>(R.id.feedback_contact_information)
        val submit = feedback.findViewById<View>(R.id.submit_feedback_btn)
        message.setText("按摩椅启动慢希望尽快改进谢谢") // 14
        contact.setText("13800000000")
        submit.performClick()
        assertEquals("请输入至少15个字的意见反馈。", lastToast())
        message.setText("按摩椅启动慢希望尽快改进谢谢！") // 15
        contact.setText("1380000")
        submit.performClick()
        assertEquals("请输入正确的联系方式", lastToast())
        AppHost.idle()
        assertFalse(feedback.isFinishing)
        assertTrue(backend.state.feedback.isEmpty())
    }

    /** A pull-down on coupons or addresses ends, with a message, when the server refuses or can't be reached. */
    @Test
    fun pullDownsEndWhenTheListCannotBeHad() {
        val main = openDrawer()
        val coupons = open(main, R.id.my_coupons_rl)
        AppHost.waitFor { rows(coupons, R.id.my_coupons_view).size == 3 }
        val list = open(open(main, R.id.name_cl), R.id.receive_address_btn)
        AppHost.waitFor { addressRows(list).size == 1 }
        val addresses = list.findViewById<SwipeRefreshLayout>(R.id.receive_address_swipe_view)
        backend.state.accounts.removeIf { it.userId == 1L } // the account is gone on the server
        pullToRefresh(addresses)
        AppHost.waitFor { lastToast() == "收货地址获取失败" }
        assertFalse(addresses.isRefreshing)

        backend.stop()
        pullToRefresh(addresses)
        AppHost.waitFor { lastToast() == "网络错误" && !addresses.isRefreshing }
        val swipe = coupons.findViewById<SwipeRefreshLayout>(R.id.swipe_view)
        pullToRefresh(swipe)
        AppHost.waitFor { !swipe.isRefreshing }
    }

    /** A pay grid of fewer than four amounts takes a tap and marks the one tapped. */
    @Test
    fun payGridOfThreeAmounts() {
        val recharge = open(open(openDrawer(), R.id.my_wallet_rl), R.id.wallet_recharging_btn)
        val grid = recharge.findViewById<RecyclerView>(R.id.pay_recyclerview)
        grid.adapter = BtnPayAdapter(recharge, R.layout.item_pay_money_radio, listOf("50元", "20元", "10元"),
                grid.layoutManager as GridLayoutManager, Handler()) { _: String, _: Int -> }
        AppHost.idle()
        grid.getChildAt(1).performClick()
        assertEquals(R.mipmap.pay_money_select, shadowOf(grid.getChildAt(1).background).createdFromResId)
        assertTrue(grid.getChildAt(0).background is ColorDrawable)
    }
}
