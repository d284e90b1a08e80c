/*
 * Runs each massage, chair-control and charging job through the app's own screens, from a
 * logged-in start to what reaches the chair and the backend. openApp walks splash, guide and home;
 * scan and scanned draw a QR code into a PNG, point the scanner at it through the
 * stubs.scanner.image property and return what the home screen opens; startAndPay then searches
 * for the chair and pays in the popup. Whether the chair is in range comes from the
 * stubs.bluetooth.devices property, and what the app writes to it is read back as sent. cleanUp
 * must undo all of these, because properties, the written list and the chair's connection outlast
 * a single test.
 */
package com.nc.liteapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.inuker.bluetooth.library.BluetoothClient
import com.nc.liteapp.module.home.batterycharging.BatteryChargingFragment
import com.nc.liteapp.module.home.batterycharging.ConfirmChargingActivity
import com.nc.liteapp.module.home.batterycharging.MyChargingActivity
import com.nc.liteapp.module.home.batterycharging.SuccessChargeActivity
import com.nc.liteapp.module.home.massage.ChoosePackagesActivity
import com.nc.liteapp.module.navigation.SplashActivity
import com.nc.liteapp.module.personal.MyDeviceActivity
import com.nc.liteapp.utils.PreferenceUtil
import com.uuzuche.lib_zxing.activity.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.backend.BackendServer
import java.io.File
import java.io.FileOutputStream

/** Massage, chair control and charging: each job from the app's start, logged in, with a chair in range. */
class MassageJobsTest : JobTest() {
    /**
     * The chair's Bluetooth address; both QR codes carry it after name=, and massagePaidFromWallet
     * checks that the package screen gets it as its MAC extra.
     */
    private val chair = "A4:C1:38:5E:00:01"
    /**
     * The two codes differ only in host; scansWithoutAChairCodeOpenNothing shows that a charger
     * code scanned on the massage tab opens nothing, and the reverse.
     */
    private val massageCode = "https://www.vendor.example?name=$chair"
    private val chargerCode = "https://www.charger.example?name=$chair"
    /**
     * A getter, so each use reads the application of the test that is running, not one captured
     * when the instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read again on every use; each element is one write, so an order longer than 20 characters
     * shows up as two elements.
     */
    private val sent get() = BluetoothClient.written(chair)

    /**
     * JUnit runs JobTest.freshStart before this, so the chair is put in range after the backend
     * and app state are reset.
     */
    @Before
    fun chairInRange() {
        // A comma-separated list of addresses the scan reports; chairsOutOfRange… sets the same
        // address twice to get a repeated report.
        System.setProperty("stubs.bluetooth.devices", chair)
    }

    @After
    fun cleanUp() {
        // Countdowns are ended and queued work run before the disconnect and the clearing of sent,
        // so nothing left over writes to the chair once the next test begins.
        AppHost.endCountdowns()
        AppHost.idle()
        // Disconnects through a client of its own, as
        // chargingTabLinkSearchesWithBluetoothOnAndEndsTheSearch does mid-test, so a link made
        // here is not found by the next test.
        BluetoothClient(app).disconnect(chair)
        // Both properties are process-wide; left set, the next test would start with a chair in
        // range or a stale scanner picture.
        System.clearProperty("stubs.bluetooth.devices")
        System.clearProperty("stubs.scanner.image")
        sent.clear()
    }

    /** The app's start as a user runs it, logged in: splash, guide, then home with its tabs. */
    private fun openApp(): MainActivity {
        // Logged in before the splash starts, so the session of the seed account is in place when
        // the home screen loads.
        logIn()
        AppHost.launch(SplashActivity::class.java)
        // Idles through the splash's SLEEP_TIME so its hand-over to the guide has run before
        // next() is asked for.
        AppHost.idle(SplashActivity.SLEEP_TIME.toLong())
        // BGABanner keeps its pages in a ViewPager as its first child.
        val pager = AppHost.next()!!.findViewById<BGABanner>(R.id.banner_guide_content).getChildAt(0) as ViewPager
        // Goes to the second guide page; clicking that page's view is what starts MainActivity.
        pager.currentItem = 1
        pager.getChildAt(1).performClick()
        val main = AppHost.next() as MainActivity
        AppHost.next() // the permission request, answered by the system
        // The massage tab's views exist only once its fragment has been inflated, so later
        // findViewById calls on main would return null before this.
        AppHost.waitFor { main.findViewById<View>(R.id.massage_scan_iv) != null }
        return main
    }

    /** Taps a tab's scan button while the camera sees a QR code of text (none for null); returns what opens next. */
    private fun scan(main: MainActivity, tab: Int, button: Int, text: String?): Activity? =
        scanned(main, tab, button, text)?.let {
            @Suppress("UNCHECKED_CAST")
            AppHost.launch(Class.forName(it.component!!.className) as Class<Activity>, it)
        }

    /** The same, returning what the app asked to start instead of starting it. */
    private fun scanned(main: MainActivity, tab: Int, button: Int, text: String?): Intent? {
        // A 240×240 picture, white all over; with null text no code is drawn, so the scanner finds
        // nothing to decode and the app shows 解析二维码失败.
        val size = 240
        val picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.WHITE)
        if (text != null) {
            // The BitMatrix has the picture's size, so each set bit at (x, y) becomes one black
            // pixel at the same place.
            val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            for (x in 0 until size) for (y in 0 until size) if (bits[x, y]) picture.setPixel(x, y, Color.BLACK)
        }
        // Written as a lossless PNG to a temporary file removed at JVM exit; only its path is
        // passed on, through the property cleared in cleanUp.
        val file = File.createTempFile("chair-qr", ".png").apply { deleteOnExit() }
        FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("stubs.scanner.image", file.path)
        AppHost.settle() // the shop tab's answers land while its pages still have their views
        // Tab 0 holds the massage scan button, tab 1 the charging one, as the callers pass them.
        main.findViewById<TabLayout>(R.id.Wayto_tabLayout).getTabAt(tab)!!.select()
        AppHost.settle()
        main.findViewById<View>(button).performClick()
        // nextStartedActivity takes the intent off the queue; when the app starts something other
        // than the scanner, as with a charge already running in chargeAPhone, that intent is
        // returned unchanged.
        val started = shadowOf(app).nextStartedActivity
        if (started.component?.className != CaptureActivity::class.java.name) return started
        // Runs the scanner on the app's intent and hands its result code and data back to the home
        // screen as an activity result, as Android would when the scanner finishes.
        val scanner = AppHost.launch(CaptureActivity::class.java, started)
        shadowOf(main).receiveResult(started, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // Whatever the home screen starts in answer to the result, or null when it starts nothing
        // for the code.
        return shadowOf(app).nextStartedActivity
    }

    /** Taps the screen's start button (search and connect the chair), then pays in the popup with the row chosen. */
    private fun startAndPay(screen: Activity, start: Int, row: Int) {
        // The start button searches for the chair and connects; once idle the search dialog must
        // be closed and the pay popup open before a row can be tapped.
        screen.findViewById<View>(start).performClick()
        AppHost.idle()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true) // the search-and-connect dialog is gone
        // The latest popup is the pay popup; the row picks the pay way and confirm_pay_charging
        // sends the payment.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(row).performClick()
        popup.contentView.findViewById<View>(R.id.confirm_pay_charging).performClick()
    }

    /** Scans the chair on the massage tab and pays the first package from the wallet; endIn shortens the session. */
    private fun massageFromWallet(main: MainActivity, endIn: Long? = null): MyDeviceActivity {
        // The first package is paid, as the screen opens with it chosen; massagePaidFromWallet
        // checks this costs 10.
        val choose = scan(main, 0, R.id.massage_scan_iv, massageCode) as ChoosePackagesActivity
        startAndPay(choose, R.id.start_massage, R.id.charging_wallet_pay)
        AppHost.waitFor { choose.isFinishing }
        // The end time is rewritten after paying but before MyDeviceActivity opens, so its
        // countdown starts from the shorter end; endIn = 2000 ends the session about two seconds
        // later.
        if (endIn != null) {
            var end by PreferenceUtil(app, "massage_end_time", 0L)
            end = System.currentTimeMillis() + endIn
        }
        // The device screen is what the paid package screen starts.
        return (AppHost.next() as MyDeviceActivity)
    }

    /** The popups the screen shows now. */
    private fun popups(screen: Activity) =
        Shadow.extract<ShadowWindowManagerImpl>(screen.windowManager).views.count { it.javaClass.simpleName == "PopupDecorView" }

    /** Shows a home-screen tab's fragment on a screen of its own. */
    private fun <T : Fragment> host(fragment: T): T {
        // commitNow adds the fragment at once, so its views exist and linkBluetooth can be called
        // as soon as this returns.
        AppHost.launch(FragmentActivity::class.java).supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Seconds left that a countdown text ends with ("…MM:SS"). */
    private fun secondsLeft(text: String) = text.takeLast(5).split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * The text of a TextView as a plain String, ready for comparison.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Equal ConstantState means the background came from that drawable resource; this tells which
     * colour a button is lit in without drawing it.
     */
    private fun shows(screen: Activity, id: Int, drawable: Int) =
        screen.findViewById<View>(id).background.constantState == screen.getDrawable(drawable)!!.constantState

    @Test
    fun massagePaidFromWallet() {
        // The happy path of a massage: scan, pay from the wallet, order sent, countdown running.
        val main = openApp()
        val choose = scan(main, 0, R.id.massage_scan_iv, massageCode) as ChoosePackagesActivity
        assertEquals(chair, choose.intent.getStringExtra("MAC"))
        // The package screen lists all four packages with their prices from the backend.
        assertTrue(AppHost.texts(choose).containsAll(listOf("按摩10分钟", "10元", "按摩20分钟", "20元", "按摩30分钟", "30元", "按摩1小时", "60元")))
        startAndPay(choose, R.id.start_massage, R.id.charging_wallet_pay)
        AppHost.waitFor { choose.isFinishing }
        // The balance the other tests start from is 500; paying the 10 package leaves 490.
        assertEquals(490.0, backend.account(1).money, 0.001)
        val device = (AppHost.next() as MyDeviceActivity)
        // Exactly one write reaches the chair: the switch-on order for the paid package.
        assertEquals(listOf("chair-on&10ab"), sent)
        // A ten-minute package counts down from 10:00, so a text starting with 09:5 means the
        // first seconds have ticked.
        AppHost.waitFor { text(device, R.id.countdown_time).startsWith("09:5") }
        // The on/off button turns red while a session runs.
        assertTrue(shows(device, R.id.chair_on_off, R.drawable.corner_red_bg))
    }

    @Test
    fun massagePaidWithAlipay() {
        val main = openApp()
        // The package screen, with its lifecycle in hand: the user leaves it for the pay page and comes back.
        val screen = Robolectric.buildActivity(ChoosePackagesActivity::class.java,
            scanned(main, 0, R.id.massage_scan_iv, massageCode)).setup()
        startAndPay(screen.get(), R.id.start_massage, R.id.charging_ali_pay)
        // The payment is recorded by the backend before the pay page opens, so the test waits for
        // it.
        AppHost.waitFor { backend.state.payments.isNotEmpty() }
        val payment = backend.state.payments.values.single()
        // For the charging_ali_pay row the payment has type "21"; unpaidWeChatPaymentStartsNothing
        // checks "11" for the charging_wechat_pay row.
        assertEquals(listOf("21", chair, 10.0), listOf(payment.type, payment.deviceId, payment.money))
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // The pay page opens as an ACTION_VIEW intent whose address ends with the payment's
        // number.
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.endsWith("/pay/" + payment.no))

        // Coming back while the payment is still unpaid: the backend's status message is toasted,
        // the screen stays and nothing is sent.
        screen.pause().stop().restart().start().resume()
        AppHost.idle(500)
        AppHost.waitFor { lastToast() == "交易创建，等待买家付款" }
        assertTrue(!screen.get().isFinishing && sent.isEmpty())

        // Changing the status on the backend's payment record is what the next return to the
        // screen sees.
        payment.status = "TRADE_SUCCESS"
        screen.pause().stop().restart().start().resume()
        AppHost.idle(500)
        AppHost.waitFor { screen.get().isFinishing }
        val device = (AppHost.next() as MyDeviceActivity)
        assertEquals(listOf("chair-on&10ab"), sent)
        AppHost.waitFor { text(device, R.id.countdown_time).startsWith("09:5") }
        // The wallet is not used, so the balance stays at 500.
        assertEquals(500.0, backend.account(1).money, 0.001)
    }

    @Test
    fun controlTheChair() {
        // Starts from a paid session so that the device screen sends orders.
        val device = massageFromWallet(openApp())
        val blue = R.drawable.corner_blue_bg
        val green = R.drawable.corner_green_bg
        val purple = R.drawable.corner_purple_bg
        // Clears sent, taps one button, and checks both the exact writes and the colour the button
        // is lit in.
        fun tap(id: Int, lit: Int, vararg orders: String) {
            sent.clear()
            device.findViewById<View>(id).performClick()
            assertEquals(orders.toList(), sent)
            assertTrue(shows(device, id, lit))
        }
        // The zero-gravity button lights blue, heat green.
        tap(R.id.massage_0ab, blue, "massage-0ab")
        tap(R.id.massage_hotab, green, "massage-hotonab")
        // Wheel and air start on: the first tap turns them off, the second on.
        tap(R.id.massage_wheelab, R.drawable.corner_gray_bg, "massage-wheeloffab")
        tap(R.id.massage_wheelab, green, "massage-wheelonab")
        tap(R.id.massage_airab, R.drawable.corner_gray_bg, "massage-airoffab")
        tap(R.id.massage_airab, green, "massage-aironab")
        val models = listOf(R.id.massage_model_2ab, R.id.massage_model_3ab, R.id.massage_model_4ab,
            R.id.massage_model_5ab, R.id.massage_model_6ab, R.id.massage_model_1ab)
        // Each model button sends its own number: i = 0 (model_2ab) gives (0 + 1) % 6 + 1 = 2, and
        // i = 5 (model_1ab) gives 6 % 6 + 1 = 1; models light purple.
        models.forEachIndexed { i, id -> tap(id, purple, "massage-model-${(i + 1) % 6 + 1}ab") }
        // massage-technique-1ab has 21 characters, so it goes out as the 20 characters
        // massage-technique-1a and then b.
        val techniques = listOf(R.id.massage_technique_1ab, R.id.massage_technique_2ab, R.id.massage_technique_3ab,
            R.id.massage_technique_4ab, R.id.massage_technique_5ab, R.id.massage_technique_6ab, R.id.massage_technique_7ab)
        // Orders over 20 characters go out in two writes.
        techniques.forEachIndexed { i, id -> tap(id, blue, "massage-technique-${i + 1}a", "b") }
        // After all taps only the last technique stays lit: a technique turns every model gray,
        // and each technique turns the previous one gray.
        assertTrue((models + techniques.dropLast(1)).all { shows(device, it, R.drawable.corner_gray_bg) })

        // The hold buttons: each repeats its order while held instead of sending once per tap.
        val holds = mapOf(R.id.massage_body_upab to "massage-body-upab", R.id.massage_body_downab to "massage-body-downab",
            R.id.massage_foot_upab to "massage-foot-upab", R.id.massage_foot_downab to "massage-foot-downab",
            R.id.massage_point_upab to "massage-point-upab", R.id.massage_point_downab to "massage-point-downab",
            R.id.massage_power_upab to "massage-power-upab", R.id.massage_power_downab to "massage-power-downab")
        for ((id, order) in holds) {
            sent.clear()
            val button = device.findViewById<View>(id)
            // A press with no release starts the repeat.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            AppHost.waitFor { sent.size >= 2 } // repeated every 500 ms while held
            assertTrue(!shows(device, id, R.drawable.corner_gray_bg))
            // Released 600 ms after the press, so at least two repeats have gone out.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0f, 0f, 0))
            AppHost.waitFor { !device.status } // the timer's next tick stops it
            // Every write during and after the hold is that button's order, however many the timer
            // managed.
            assertEquals(List(sent.size) { order }, sent)
            // The button goes back to gray once released.
            assertTrue(shows(device, id, R.drawable.corner_gray_bg))
        }
    }

    @Test
    fun sessionEndsAndASecondMassageStarts() {
        val main = openApp()
        // A session ending two seconds after it starts; the wait below allows five.
        val first = massageFromWallet(main, endIn = 2000)
        assertEquals(listOf("chair-on&10ab"), sent)
        AppHost.waitFor(5000) { first.isFinishing }
        AppHost.idle()
        // The device screen shows the end text and finishes.
        assertEquals("本次使用结束", text(first, R.id.countdown_time))
        // The end drops the link: connect status 0, an empty connectType and havelink false.
        assertEquals(listOf(0, "", false), with(MyApplication.instance) {
            listOf(bluetoothClient.getConnectStatus(chair), connectType, havelink) })

        sent.clear()
        // A second scan after the end must connect and switch on again.
        val second = massageFromWallet(main)
        assertEquals(listOf("chair-on&10ab"), sent)
        AppHost.waitFor { text(second, R.id.countdown_time).startsWith("09:5") }
        // Two 10 packages from 500 leave 480.
        assertEquals(480.0, backend.account(1).money, 0.001)
    }

    @Test
    fun chargeAPhone() {
        val main = openApp()
        // Tab 1 is charging; the charger code opens the confirm screen.
        val confirm = scan(main, 1, R.id.charging_scan_iv, chargerCode) as ConfirmChargingActivity
        // The four charging prices from the backend.
        assertTrue(AppHost.texts(confirm).containsAll(listOf("1元", "2元", "3元", "6元")))
        startAndPay(confirm, R.id.start_charging, R.id.charging_wallet_pay)
        AppHost.waitFor { confirm.isFinishing }
        // The first row, 1, is paid: 500 − 1 = 499.
        assertEquals(499.0, backend.account(1).money, 0.001)
        var end by PreferenceUtil(app, "charging_end_time", 0L)
        // The default charge lasts ten minutes, 600000 ms; the range allows up to 10 s spent since
        // the payment.
        assertTrue(end - System.currentTimeMillis() in 590000..600000)
        end = System.currentTimeMillis() + 4000 // a short charge
        val charging = (AppHost.next() as MyChargingActivity)
        // Charging switches on the chair's USB output.
        assertEquals(listOf("massage-usbonab"), sent)
        // The countdown texts start 倒计时; 00:0 means under ten seconds are left of the shortened
        // charge.
        AppHost.waitFor { text(charging, R.id.charging_tv).startsWith("倒计时00:0") }

        // Back on the home screen, the charging tab's scan button reopens the running charge.
        charging.findViewById<View>(R.id.top_back_iv).performClick()
        // With a charge running, the scan button opens MyChargingActivity directly, without the
        // scanner.
        val again = (scan(main, 1, R.id.charging_scan_iv, chargerCode) as MyChargingActivity)
        // The four-second charge ends within six: both charging screens finish.
        AppHost.waitFor(6000) { again.isFinishing && charging.isFinishing }
        // The last write switches USB off, and the app's charging flag is cleared.
        assertEquals("massage-usboffab", sent.last())
        assertTrue(!MyApplication.instance.isCharging)
    }

    @Test
    fun scansWithoutAChairCodeOpenNothing() {
        // Codes that are not a chair's open nothing and make no payment.
        val main = openApp()
        // A blank picture gives 解析二维码失败 on both tabs.
        assertEquals(null, scan(main, 0, R.id.massage_scan_iv, null))
        assertEquals("解析二维码失败", lastToast())
        assertEquals(null, scan(main, 1, R.id.charging_scan_iv, null))
        assertEquals("解析二维码失败", lastToast())
        // Codes that are not a chair's of that kind are passed over.
        assertEquals(null, scan(main, 0, R.id.massage_scan_iv, chargerCode))
        // A code of another host with the chair's address is passed over on the charging tab too.
        assertEquals(null, scan(main, 1, R.id.charging_scan_iv, "https://www.example.com/?name=$chair"))
        // No payment was started by any of these scans.
        assertEquals(0, backend.state.payments.size)
    }

    @Test
    fun walletPaysTheChosenPackageOnlyWithinTheBalance() {
        // A balance of 35 covers the 30 package but not the 60 one.
        backend.account(1).money = 35.0
        val main = openApp()
        val choose = scan(main, 0, R.id.massage_scan_iv, massageCode) as ChoosePackagesActivity
        val packages = choose.findViewById<RecyclerView>(R.id.massage_recyclerview)
        packages.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // 60元, 1 hour
        AppHost.idle()
        startAndPay(choose, R.id.start_massage, R.id.charging_wallet_pay)
        // 60 is more than 35, so the wallet refuses and no session starts.
        assertEquals("钱包余额不足", lastToast())
        // The popup of the refused attempt is closed before the next one.
        shadowOf(app).latestPopupWindow.dismiss()
        packages.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // 30元, 30 minutes
        AppHost.idle()
        startAndPay(choose, R.id.start_massage, R.id.charging_wallet_pay)
        AppHost.waitFor { choose.isFinishing }
        // 35 − 30 leaves 5.
        assertEquals(5.0, backend.account(1).money, 0.001)
        val end by PreferenceUtil(app, "massage_end_time", 0L)
        // The 30-minute package ends 1800000 ms after paying; the range allows up to 10 s since.
        assertTrue(end - System.currentTimeMillis() in 1790000..1800000)
    }

    @Test
    fun unpaidWeChatPaymentStartsNothing() {
        val main = openApp()
        // A controller again, for the trip to the payment page and back.
        val screen = Robolectric.buildActivity(ChoosePackagesActivity::class.java,
            scanned(main, 0, R.id.massage_scan_iv, massageCode)).setup()
        startAndPay(screen.get(), R.id.start_massage, R.id.charging_wechat_pay)
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        val payment = backend.state.payments.values.single()
        // The charging_wechat_pay row creates a payment of type "11".
        assertEquals("11", payment.type)
        // A closed payment: on return the screen toasts its message, stays open, sends nothing and
        // starts nothing.
        payment.status = "TRADE_CLOSED"
        screen.pause().stop().restart().start().resume()
        AppHost.idle(500)
        AppHost.waitFor { lastToast() == "未付款交易超时关闭，或支付完成后全额退款" }
        assertTrue(!screen.get().isFinishing && sent.isEmpty() && shadowOf(app).nextStartedActivity == null)
    }

    @Test
    fun deviceScreenBeforeAnyScanSendsNothing() {
        // Opening the device screen from the personal drawer before any scan.
        val main = openApp()
        main.findViewById<View>(R.id.personal_iv).performClick()
        main.findViewById<View>(R.id.my_device_tv).performClick()
        val device = AppHost.next() as MyDeviceActivity
        // With no chair scanned the screen asks for a scan first.
        assertEquals("请先扫码连接按摩椅设备", lastToast())
        // Neither a tap nor a hold may send anything.
        device.findViewById<View>(R.id.massage_hotab).performClick()
        device.findViewById<View>(R.id.massage_body_upab)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        AppHost.idle()
        // freshStart sets deviceMAC to "", so nothing may go to the empty address either.
        assertTrue(sent.isEmpty() && BluetoothClient.written("").isEmpty())
    }

    @Test
    fun aHoldCancelledByTheScrollStops() {
        // A hold taken over by the scroll view must stop like a release.
        val device = massageFromWallet(openApp())
        val up = device.findViewById<View>(R.id.massage_foot_upab)
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        AppHost.waitFor { "massage-foot-upab" in sent }
        // The scroll view takes the gesture over: the button gets a cancel instead of a release.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        // The cancel turns the button gray at once.
        assertTrue(shows(device, R.id.massage_foot_upab, R.drawable.corner_gray_bg))
        // The timer's next tick sees the cancel and stops.
        AppHost.waitFor { !device.status }
        sent.clear()
        // A later hold of another button sends only its own order, so the cancelled one left
        // nothing repeating.
        val down = device.findViewById<View>(R.id.massage_foot_downab)
        down.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        AppHost.waitFor { sent.size >= 2 }
        down.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0f, 0f, 0))
        AppHost.waitFor { !device.status }
        assertEquals(List(sent.size) { "massage-foot-downab" }, sent)
    }

    @Test
    fun resumedScreensCountDownInRealTime() {
        // Both a massage and a charge run at once, each with 30 s left.
        val main = openApp()
        val choose = scan(main, 0, R.id.massage_scan_iv, massageCode) as ChoosePackagesActivity
        startAndPay(choose, R.id.start_massage, R.id.charging_wallet_pay)
        AppHost.waitFor { choose.isFinishing }
        var massageEnd by PreferenceUtil(app, "massage_end_time", 0L)
        // Set before MyDeviceActivity is built, so its countdown starts at 30 s.
        massageEnd = System.currentTimeMillis() + 30000
        // Built with a controller so the screen can be paused and resumed.
        val device = Robolectric.buildActivity(MyDeviceActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val confirm = scan(main, 1, R.id.charging_scan_iv, chargerCode) as ConfirmChargingActivity
        startAndPay(confirm, R.id.start_charging, R.id.charging_wallet_pay)
        AppHost.waitFor { confirm.isFinishing }
        var chargeEnd by PreferenceUtil(app, "charging_end_time", 0L)
        chargeEnd = System.currentTimeMillis() + 30000
        val charging = Robolectric.buildActivity(MyChargingActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The screens are left and come back twice (screen off and on).
        repeat(2) { device.pause().resume(); charging.pause().resume() }
        val until = System.currentTimeMillis() + 3000
        AppHost.waitFor { System.currentTimeMillis() > until }
        // "…00:27".takeLast(5) gives 00:27, 0 × 60 + 27 = 27 seconds; at least 25 after three
        // seconds means two pause and resume cycles did not speed either countdown up.
        assertTrue(secondsLeft(text(device.get(), R.id.countdown_time)) >= 25)
        assertTrue(secondsLeft(text(charging.get(), R.id.charging_tv)) >= 25)
    }

    @Test
    fun chairsOutOfRangeEndTheSearchAndARepeatedReportOpensOnePopup() {
        val main = openApp()
        val choose = scan(main, 0, R.id.massage_scan_iv, massageCode) as ChoosePackagesActivity
        // The chair leaves range before the start button is tapped.
        System.clearProperty("stubs.bluetooth.devices")
        choose.findViewById<View>(R.id.start_massage).performClick()
        AppHost.idle()
        // The search ends without a chair: no dialog left and no pay popup.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true && popups(choose) == 0)

        // The same on the charging side, after a row was chosen and the list bound again.
        val confirm = scan(main, 1, R.id.charging_scan_iv, chargerCode) as ConfirmChargingActivity
        val prices = confirm.findViewById<RecyclerView>(R.id.charging_recyclerview)
        prices.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // 3元, 30 minutes
        prices.adapter!!.notifyDataSetChanged() // the list is bound again
        AppHost.idle()
        confirm.findViewById<View>(R.id.start_charging).performClick()
        AppHost.idle()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true && popups(confirm) == 0)
        // Back in range, the scan reports the charger twice.
        System.setProperty("stubs.bluetooth.devices", "$chair,$chair")
        startAndPay(confirm, R.id.start_charging, R.id.charging_wallet_pay)
        // The repeated report opens the pay popup only once.
        assertEquals(1, popups(confirm))
        AppHost.waitFor { confirm.isFinishing }
        // The 3 row chosen before is paid: 500 − 3 = 497.
        assertEquals(497.0, backend.account(1).money, 0.001)
    }

    @Test
    fun chargeSuccessScreenStartsOnceTheChargerIsLinked() {
        openApp()
        // The charger's address the success screen links to.
        MyApplication.instance.deviceMAC = chair
        val intent = Intent(app, SuccessChargeActivity::class.java).putExtra("type", "charging")
            .putExtra("chargingTime", 45L).putExtra("chargingMoney", 3.0)
        // Out of range first: the screen links nothing and sends nothing.
        System.clearProperty("stubs.bluetooth.devices")
        AppHost.launch(SuccessChargeActivity::class.java, intent)
        AppHost.idle()
        assertTrue(!MyApplication.instance.havelink && sent.isEmpty())
        // Back in range, the success screen links and switches USB on.
        System.setProperty("stubs.bluetooth.devices", chair)
        AppHost.launch(SuccessChargeActivity::class.java, intent)
        AppHost.idle()
        assertEquals(listOf("massage-usbonab"), sent)
        assertTrue(MyApplication.instance.havelink)
        // The stop timer sleeps the charging time; cut it short.
        Thread.getAllStackTraces().keys.filter { t -> t.stackTrace.any { it.className.startsWith(SuccessChargeActivity::class.java.name) } }
            .forEach { it.interrupt(); it.join(1000) }
        // The interrupted sleep ends the charge at once, and USB is switched off.
        AppHost.idle()
        assertEquals(listOf("massage-usbonab", "massage-usboffab"), sent)
    }

    @Test
    fun controlListsWithoutEntriesChangeNothing() {
        // An empty control list from the backend.
        backend.state.online_control.clear()
        // A value other than the fresh start's 0, so a change would show.
        MyApplication.instance.online_control = 1
        openApp()
        val charging = host(BatteryChargingFragment())
        // The charging tab's link step, run on its own fragment.
        charging.linkBluetooth(Bundle().apply { putString("MAC", chair) })
        AppHost.settle()
        // With no entries the app keeps online_control and opens no screen.
        assertEquals(1, MyApplication.instance.online_control)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun chargingTabLinkSearchesWithBluetoothOnAndEndsTheSearch() {
        // One control entry with online = 0.
        backend.state.online_control.add(BackendServer.Control().apply { online = 0 })
        openApp()
        val charging = host(BatteryChargingFragment())
        charging.linkBluetooth(Bundle().apply { putString("MAC", chair) })
        AppHost.settle()
        AppHost.idle(600)
        // The search found the chair and the client reports status 2 for it, with the search
        // dialog closed.
        assertEquals(2, MyApplication.instance.bluetoothClient.getConnectStatus(chair))
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == false)
        // Disconnected and out of range, the next link must still close its dialog when the search
        // finds nothing.
        BluetoothClient(app).disconnect(chair)
        System.clearProperty("stubs.bluetooth.devices")
        charging.linkBluetooth(Bundle().apply { putString("MAC", chair) })
        AppHost.settle()
        AppHost.idle(600)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == false)
    }
}
