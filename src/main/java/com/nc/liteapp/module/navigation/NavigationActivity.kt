/*
 * Shows a two-page guide banner built from local images and, when the second page is tapped, opens
 * MainActivity and finishes itself so Back does not return to the guide.
 */
package com.nc.liteapp.module.navigation

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize
import com.nc.liteapp.MainActivity
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity

class NavigationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navigation_activity)

        // Size bounds the banner applies when loading the two mipmap images below.
        var imageSize = BGALocalImageSize(720, 1280, 320F, 640F)
        findViewById<BGABanner>(R.id.banner_guide_content)
            .setData(imageSize, ImageView.ScaleType.CENTER_CROP, R.mipmap.nvg1, R.mipmap.nvg2)


        findViewById<BGABanner>(R.id.banner_guide_content).setDelegate(object : BGABanner.Delegate<ImageView, String> {
            override fun onBannerItemClick(
                banner: BGABanner?,
                itemView: ImageView?,
                model: String?,
                position: Int
            ) {
                // Position 1 is the second image, nvg2; taps on position 0 fall through and do
                // nothing.
                when (position) {
                    1 -> {
                        startActivity(Intent(this@NavigationActivity, MainActivity::class.java))
                        finish()
                    }
                }
            }

        })

    }
}
