// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_consume_detail.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_consume_detail

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.consume_tb: TabLayout get() = findViewById(R.id.consume_tb)
val Activity.consumeVp: ViewPager get() = findViewById(R.id.consumeVp)
