// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_user_info.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_user_info

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.head_btn: LinearLayout get() = findViewById(R.id.head_btn)
val Activity.info_head_iv: ImageView get() = findViewById(R.id.info_head_iv)
val Activity.info_nick_btn: LinearLayout get() = findViewById(R.id.info_nick_btn)
val Activity.info_nick_tv: TextView get() = findViewById(R.id.info_nick_tv)
val Activity.info_phone_tv: TextView get() = findViewById(R.id.info_phone_tv)
val Activity.select_sex_btn: LinearLayout get() = findViewById(R.id.select_sex_btn)
val Activity.info_sex_tv: TextView get() = findViewById(R.id.info_sex_tv)
val Activity.receive_address_btn: LinearLayout get() = findViewById(R.id.receive_address_btn)
val Activity.info_receive_address_tv: TextView get() = findViewById(R.id.info_receive_address_tv)
