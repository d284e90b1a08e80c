// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_edit_name.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_edit_name

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R

val Activity.nick_top_back_iv: ImageView get() = findViewById(R.id.nick_top_back_iv)
val Activity.nick_top_title_tv: TextView get() = findViewById(R.id.nick_top_title_tv)
val Activity.save_edit_nickname: TextView get() = findViewById(R.id.save_edit_nickname)
val Activity.edit_nick_name: EditText get() = findViewById(R.id.edit_nick_name)
