/*
 * Shows a three-page ViewPager of charging pages and a scan button. The button opens the
 * running-charge screen or the QR scanner. A scan result with the expected prefix has its text
 * after the first '=' stored as the device MAC and passed to ConfirmChargingActivity.
 * linkBluetooth asks the server's online_control endpoint how control should run. An online value
 * of 0 with no existing link switches Bluetooth on, searches for the MAC in the bundle and
 * connects to it; any other value opens ChoosePackagesActivity with that bundle. The state shared
 * with other screens is isCharging, havelink, deviceMAC and the Bluetooth client, all on
 * MyApplication.instance.
 */
package com.nc.liteapp.module.home.batterycharging

import com.nc.liteapp.BuildConfig
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.inuker.bluetooth.library.beacon.Beacon
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.inuker.bluetooth.library.utils.BluetoothLog
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.ControlBean
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseFragment
import com.nc.liteapp.module.home.massage.ChoosePackagesActivity
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.DialogUtil
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.widget.ChargeFragmentAdapter
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils

class BatteryChargingFragment : BaseFragment() {
    lateinit var rootView: View
    /**
     * Ties the scanner launch in initViewPager to the result check in onActivityResult; results
     * under other request codes pass through to super only.
     */
    private val REQUEST_CODE = 1001
    private val mHandler = Handler()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_battery_charging, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewPager()
    }

    /**
     * Called only from onViewCreated, after onCreateView has set rootView, so both rootView and
     * view are set by the time this runs.
     */
    private fun initViewPager() {
        val viewpage = rootView.findViewById<ViewPager>(R.id.charge_viewpager)
        val list = ArrayList<Fragment>()
        list.add(ChargeFragment1())
        list.add(ChargeFragment2())
        list.add(ChargeFragment3())
        // Pages appear in list order; the child fragment manager ties their lifetimes to this
        // fragment rather than to the activity.
        val adapter = ChargeFragmentAdapter(childFragmentManager, list)
        viewpage.adapter = adapter
        viewpage.currentItem = 0
        view!!.findViewById<FrameLayout>(R.id.charging_scan_iv).setOnClickListener {
            // The shared isCharging flag picks the target: true reopens the countdown screen,
            // false starts a new scan whose result comes back through onActivityResult.
            if (MyApplication.instance.isCharging) {
                ISkipActivityUtil.startIntent(activity, MyChargingActivity::class.java)
            } else {
                val intent = Intent(activity, CaptureActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    /**
     * A missing intent, missing extras, or a successful scan without the prefix does nothing. Any
     * RESULT_TYPE other than success or failure is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                        val result = bundle.getString(CodeUtils.RESULT_STRING)
                        if (result.contains("https://www.charger.example?name=")) {
                            // 二维码中 '=' 之后为设备 MAC
                            val MAC = result.substring(result.indexOf('=') + 1, result.length)
                            val macBundle = Bundle()
                            macBundle.putString("MAC", MAC)
                            // The MAC goes both into the bundle for the next screen and into
                            // MyApplication, where MyChargingActivity reads deviceMAC for its
                            // Bluetooth writes.
                            MyApplication.instance.deviceMAC = MAC
                            ISkipActivityUtil.startIntent(activity, ConfirmChargingActivity::class.java, macBundle)
                        }

                    } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                        Toast.makeText(activity, "解析二维码失败", Toast.LENGTH_LONG).show()
                    }
                }
            }
            return
        }
    }

    /**
     * The bundle must carry "MAC" for the search branch; in the other branch it is handed on
     * unchanged to ChoosePackagesActivity.
     */
    fun linkBluetooth(bundle: Bundle) {
        // The request is tagged with this fragment and sends version=1 and type=2 as query
        // parameters.
        OkGo.get<ResObject<ArrayList<ControlBean>>>(BuildConfig.DOMAIN_API + "online_control")
                .tag(this)
                .params("version", 1)
                .params("type", 2)
                .execute(object : JsonCallback<ResObject<ArrayList<ControlBean>>>() {
                    override fun onSuccess(response: Response<ResObject<ArrayList<ControlBean>>>) {
                        // Only code 200 is acted on; any other code in the body leaves the screen
                        // as it is.
                        when (response.body().code) {
                            200 -> {
                                val controlList = response.body().data
                                // Only the last entry's online value decides. An empty list or a
                                // null data field does nothing.
                                when (controlList?.lastOrNull()?.online ?: return) {
                                    0 -> {
                                        // When a link already exists, neither search nor connect
                                        // is started and nothing else happens.
                                        if (!MyApplication.instance.havelink) {
                                            // The search runs when Bluetooth is on, or was off and
                                            // openBluetooth returns true.
                                            run {
                                                // 打开蓝牙
                                                val bluetoothOn = MyApplication.instance.bluetoothClient.isBluetoothOpened || MyApplication.instance.bluetoothClient.openBluetooth()
                                                if (bluetoothOn) { // 打开蓝牙成功搜索蓝牙
                                                    // Dialog and search start 500 ms after Bluetooth is
                                                    // found or switched on.
                                                    Handler().postDelayed({
                                                        // The loading dialog is closed on exactly one of two
                                                        // paths: the connect response after a match, or
                                                        // onSearchStopped when no device matched.
                                                        val dialog = DialogUtil.showLoadingDialog(activity)
                                                        // Each builder call adds a search phase, run one
                                                        // after another: LE for 3000 ms three times, then
                                                        // classic for 5000 ms, then LE for 2000 ms, about 16
                                                        // seconds in all when nothing matches.
                                                        val request: SearchRequest = SearchRequest.Builder()
                                                                .searchBluetoothLeDevice(3000, 3)
                                                                .searchBluetoothClassicDevice(5000)
                                                                .searchBluetoothLeDevice(2000)
                                                                .build()
                                                        MyApplication.instance.bluetoothClient.search(request, object : SearchResponse {
                                                            override fun onSearchCanceled() {

                                                            }
                                                            override fun onSearchStarted() {

                                                            }
                                                            override fun onDeviceFounded(device: SearchResult) {
                                                                // The beacon parse only feeds the log line below;
                                                                // matching uses the address alone.
                                                                val beacon = Beacon(device.scanRecord)
                                                                BluetoothLog.v(String.format("beacon for %s\n%s", device.address, beacon.toString()))
                                                                // The address is compared as a plain string, so the
                                                                // bundle's MAC must match the reported address
                                                                // exactly, case included.
                                                                val mac = bundle.getString("MAC")
                                                                    Log.e("MAC",mac)
                                                                  if (device.address == mac) {
                                                                    MyApplication.instance.deviceMAC = device.address
                                                                    // The search is stopped on a match, so a later
                                                                    // report of the same device calls connect no more.
                                                                    MyApplication.instance.bluetoothClient.stopSearch()
                                                                    MyApplication.instance.bluetoothClient.connect(mac, object : BleConnectResponse {
                                                                        override fun onResponse(code: Int, data: BleGattProfile?) {
                                                                            // 0 表示连接成功; success or not, the loading dialog is dismissed.
                                                                            dialog.dismiss()
                                                                        }
                                                                    })
                                                                }
                                                            }

                                                            override fun onSearchStopped() {
                                                                // The search ran out without a match.
                                                                dialog.dismiss()
                                                            }
                                                        })
                                                    }, 500)
                                                }
                                            }
                                        }
                                    }
                                    else ->{ //进入选择套餐模块
                                        // Reached for any online value other than 0.
                                        ISkipActivityUtil.startIntent(activity, ChoosePackagesActivity::class.java, bundle)
                                    }
                                }
                            }
                        }
                    }

                    // Errors only go to JsonCallback's handling; no dialog or Bluetooth action has
                    // started at this point.
                    override fun onError(response: Response<ResObject<ArrayList<ControlBean>>>?) {
                        super.onError(response)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
    }
}
