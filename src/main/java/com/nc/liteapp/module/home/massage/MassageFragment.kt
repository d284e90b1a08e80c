/*
 * Builds the massage-chair home screen: a two-page ViewPager of child fragments, an auto-playing
 * banner of three local images, and a scan button. The scan button either opens the device page
 * directly when the application's connection type is "按摩", or launches a QR scanner whose reply
 * comes back through onActivityResult. A scanned code carrying the expected URL prefix has the
 * text after its first '=' saved as the device MAC in the application singleton and passed on to
 * the device or package-choice screen. When the view is created it also fetches the online-control
 * flag into that singleton, and linkBluetooth reads that flag to choose where to go.
 */
package com.nc.liteapp.module.home.massage

import com.nc.liteapp.BuildConfig
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseFragment
import com.nc.liteapp.module.personal.MyDeviceActivity
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.widget.ChargeFragmentAdapter
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.ControlBean
import com.nc.liteapp.net.JsonCallback
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils

/**
 * 按摩椅fragment
 */
class MassageFragment : BaseFragment() {
    /**
     * Assigned in onCreateView; initViewPager reads it, so it must only run after the view has
     * been inflated.
     */
    lateinit var rootView: View
    /**
     * 充值界面请求码
     */
    val RECHARGING = 666
    /**
     * Marks the scanner launch so onActivityResult can tell the scanner's reply from any other
     * result.
     */
    private val REQUEST_CODE: Int = 1001
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_massage, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so rootView is already set when the pager is looked up.
        initViewPager()
        // Size hints the banner uses when decoding the three local images passed below.
        val size = BGALocalImageSize(720, 1280, 320f, 640f)
        requireView().findViewById<BGABanner>(R.id.massage_bga).setData(
            size,
            ImageView.ScaleType.CENTER_CROP,
            R.mipmap.banner1,
            R.mipmap.banner2,
            R.mipmap.banner3
        )
        requireView().findViewById<BGABanner>(R.id.massage_bga).setAutoPlayAble(true)
        requireView().findViewById<BGABanner>(R.id.massage_bga).startAutoPlay()
        // With connection type "按摩" the scan button skips scanning and goes straight to the device
        // page; any other value opens the scanner.
        requireView().findViewById<FrameLayout>(R.id.massage_scan_iv).setOnClickListener {
            when (MyApplication.instance.connectType) {
                "按摩" -> ISkipActivityUtil.startIntent(requireContext(), MyDeviceActivity::class.java)
                else -> {
                    //请求扫描二维码
                    val intent = Intent(activity, CaptureActivity::class.java)
                    startActivityForResult(intent, REQUEST_CODE)
                }
            }
        }
        // Fetches the online-control setting with version 1 and type 2; the request is tagged with
        // this fragment so it can be found by tag in OkGo.
        OkGo.get<ResObject<ArrayList<ControlBean>>>(BuildConfig.DOMAIN_API + "online_control")
            .tag(this)
            .params("version", 1)
            .params("type", 2)
            .execute(object : JsonCallback<ResObject<ArrayList<ControlBean>>>() {
                override fun onSuccess(response: Response<ResObject<ArrayList<ControlBean>>>) {
                    // Only code 200 is acted on; any other code leaves online_control as it was.
                    when (response.body().code) {
                        200 -> {
                            val controlList = response.body().data
                            // Only the last entry of the returned list sets the flag; an empty or
                            // missing list leaves it unchanged.
                            MyApplication.instance.online_control = controlList?.lastOrNull()?.online ?: return
                        }
                    }
                }

            })
    }

    /**
     * Both pages are child fragments under childFragmentManager, so they live and die with this
     * fragment; the pager opens on the first one.
     */
    private fun initViewPager() {
        val viewpage = rootView.findViewById<ViewPager>(R.id.massage_viewpager)
        val list = ArrayList<Fragment>()
        list.add(MassageFragment1())
        list.add(MassageFragment2())
        val adapter = ChargeFragmentAdapter(childFragmentManager, list)
        viewpage.adapter = adapter
        viewpage.currentItem = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replies to other request codes are ignored, and a null intent or missing extras ends
        // handling silently.
        if (requestCode == REQUEST_CODE) {
            //处理扫描结果
            if (null != data) {
                val bundle = data.extras ?: return
                // result_type separates success from failure; any other value does nothing.
                if (bundle.getInt("result_type") == CodeUtils.RESULT_SUCCESS) {
                    val result = bundle.getString("result_string")
                    // Scanned text without the expected prefix is dropped with no message.
                    if (result!!.contains("https://www.vendor.example?name=")) {
                        // Everything after the first '=' becomes the MAC; for a code ending in
                        // "name=AA:BB" this yields "AA:BB", as long as no '=' appears before the
                        // one after name.
                        val str = result.substring(result.indexOf('=', 0) + 1, result.length)
                        val bundle = Bundle()
                        bundle.putString("MAC", str)
                        // Stored in the singleton too, because the device page is opened below
                        // without the bundle.
                        MyApplication.instance.deviceMAC = str
                        when (MyApplication.instance.connectType) {
                            "按摩" -> ISkipActivityUtil.startIntent(requireActivity(), MyDeviceActivity::class.java)
                            else -> ISkipActivityUtil.startIntent(requireActivity(), ChoosePackagesActivity::class.java, bundle)
                        }
                    }
                } else if (bundle.getInt("result_type") == CodeUtils.RESULT_FAILED) {
                    // Only an explicit scan failure gets a message.
                    Toast.makeText(requireActivity(), "解析二维码失败", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * 根据在线控制开关跳转到设备页或套餐选择页
     */
    fun linkBluetooth(bundle: Bundle) {
        // A flag of exactly 1 routes by connection type; any other value always opens the device
        // page.
        if (MyApplication.instance.online_control == 1) {
            when (MyApplication.instance.connectType) {
                "按摩" -> ISkipActivityUtil.startIntent(requireActivity(), MyDeviceActivity::class.java)
                else -> ISkipActivityUtil.startIntent(requireActivity(), ChoosePackagesActivity::class.java, bundle)
            }
        } else {
            ISkipActivityUtil.startIntent(requireActivity(), MyDeviceActivity::class.java)
        }
    }
}
