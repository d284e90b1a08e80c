// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_massage.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_massage

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.massage_recyclerview: RecyclerView get() = findViewById(R.id.massage_recyclerview)
val Activity.start_massage: Button get() = findViewById(R.id.start_massage)
