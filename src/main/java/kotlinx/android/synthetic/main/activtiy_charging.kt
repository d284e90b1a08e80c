// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activtiy_charging.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activtiy_charging

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.charging_recyclerview: RecyclerView get() = findViewById(R.id.charging_recyclerview)
val Activity.start_charging: Button get() = findViewById(R.id.start_charging)
