// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_my_coupons.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_my_coupons

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.swipe_view: SwipeRefreshLayout get() = findViewById(R.id.swipe_view)
val Activity.coupons_cl_view: LinearLayout get() = findViewById(R.id.coupons_cl_view)
val Activity.my_coupons_view: RecyclerView get() = findViewById(R.id.my_coupons_view)
val Activity.empty_coupons_view: LinearLayout get() = findViewById(R.id.empty_coupons_view)
