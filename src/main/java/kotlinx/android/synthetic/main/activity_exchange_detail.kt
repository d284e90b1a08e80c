// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_exchange_detail.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_exchange_detail

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.exchange_swipe_view: SwipeRefreshLayout get() = findViewById(R.id.exchange_swipe_view)
val Activity.exchange_record_list: LinearLayout get() = findViewById(R.id.exchange_record_list)
val Activity.exchange_detail_view: RecyclerView get() = findViewById(R.id.exchange_detail_view)
val Activity.empty_exchange_record_view: LinearLayout get() = findViewById(R.id.empty_exchange_record_view)
