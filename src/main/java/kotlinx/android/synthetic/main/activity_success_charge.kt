// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_success_charge.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_success_charge

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.time_info: TextView get() = findViewById(R.id.time_info)
val Activity.have_charging_time: TextView get() = findViewById(R.id.have_charging_time)
val Activity.have_charging_money: TextView get() = findViewById(R.id.have_charging_money)
val Activity.share_btn: Button get() = findViewById(R.id.share_btn)
val Activity.turn_to_top: Button get() = findViewById(R.id.turn_to_top)
