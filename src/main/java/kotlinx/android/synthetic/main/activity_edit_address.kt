// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_edit_address.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_edit_address

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.nc.liteapp.R

val Activity.top_back_iv: ImageView get() = findViewById(R.id.top_back_iv)
val Activity.top_title_tv: TextView get() = findViewById(R.id.top_title_tv)
val Activity.edit_receiver: EditText get() = findViewById(R.id.edit_receiver)
val Activity.edit_receive_phone: EditText get() = findViewById(R.id.edit_receive_phone)
val Activity.edit_receive_address: EditText get() = findViewById(R.id.edit_receive_address)
val Activity.cancel_edit: Button get() = findViewById(R.id.cancel_edit)
val Activity.save_edit_content: Button get() = findViewById(R.id.save_edit_content)
