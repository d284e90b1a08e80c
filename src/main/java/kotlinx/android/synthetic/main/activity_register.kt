// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// res/layout/activity_register.xml: each is a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.nc.liteapp.R

val Activity.register_phone_et: EditText get() = findViewById(R.id.register_phone_et)
val Activity.verification_code_et: EditText get() = findViewById(R.id.verification_code_et)
val Activity.get_verification_btn: Button get() = findViewById(R.id.get_verification_btn)
val Activity.register_password_et: EditText get() = findViewById(R.id.register_password_et)
val Activity.register_confirm_password_et: EditText get() = findViewById(R.id.register_confirm_password_et)
val Activity.male_btn: CheckBox get() = findViewById(R.id.male_btn)
val Activity.female_btn: CheckBox get() = findViewById(R.id.female_btn)
val Activity.read_protocol_btn: CheckBox get() = findViewById(R.id.read_protocol_btn)
val Activity.protoclo_btn: TextView get() = findViewById(R.id.protoclo_btn)
