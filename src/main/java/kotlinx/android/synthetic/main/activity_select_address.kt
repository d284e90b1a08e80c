// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_select_address.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_select_address

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.select_address_swipe_view: SwipeRefreshLayout get() = findViewById(R.id.select_address_swipe_view)
val Activity.select_address_view: RecyclerView get() = findViewById(R.id.select_address_view)
