// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_login.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.nc.liteapp.R

val Activity.phone_et: EditText get() = findViewById(R.id.phone_et)
val Activity.password_et: EditText get() = findViewById(R.id.password_et)
val Activity.login_btn: Button get() = findViewById(R.id.login_btn)
val Activity.goto_register_btn: TextView get() = findViewById(R.id.goto_register_btn)
val Activity.forget_password_btn: TextView get() = findViewById(R.id.forget_password_btn)
val Activity.wechat_login_btn: Button get() = findViewById(R.id.wechat_login_btn)
