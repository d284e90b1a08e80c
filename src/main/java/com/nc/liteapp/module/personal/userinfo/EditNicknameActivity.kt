/*
 * Edits the nickname passed in the "nickname" extra. On save it starts the server update through
 * EditUserInfo, then right away returns the typed name to the caller with result code 123 and
 * closes the screen, without waiting for the server's reply.
 */
package com.nc.liteapp.module.personal.userinfo

import android.content.Intent
import android.os.Bundle
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_name.*

class EditNicknameActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_name)
        val bundle = intent.extras
        val nickname = bundle.getString("nickname")
        edit_nick_name.setText(nickname)
        nick_top_title_tv.text = "昵称"
        nick_top_back_iv.setOnClickListener {
            finish()
        }
        save_edit_nickname.setOnClickListener {
            val editInfoTool : EditUserInfo = EditUserInfo()
            // The other fields are passed as empty strings, so updateUser treats the nickname as
            // the only field being changed.
            editInfoTool.updateUser("","",edit_nick_name.text.toString(),"",this@EditNicknameActivity)
            val intent : Intent = Intent()
            intent.putExtra("nickname",edit_nick_name.text.toString())
            setResult(123,intent)
            finish()
        }
    }
}
