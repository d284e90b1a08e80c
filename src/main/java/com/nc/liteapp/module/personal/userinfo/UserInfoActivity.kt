/*
 * Shows the signed-in user's profile from MyApplication.instance.userInfoBean and lets the user
 * change the avatar, sex and nickname. For the avatar, PicSelectPopView opens ImageGridActivity
 * with request code 1 (camera) or 2 (album). onActivityResult previews the first picked image and
 * passes its path to getToken, which fetches temporary OSS credentials, uploads the file on a
 * background thread and then sends the resulting URL to editInfoTool. SexSelectPopView returns its
 * choice as a Handler message, and the nickname comes back from EditNicknameActivity under request
 * code 123. While either popup is built and shown, the activity window is dimmed to alpha 0.5, and
 * alpha 1.0 is restored on dismiss.
 */
package com.nc.liteapp.module.personal.userinfo

import com.nc.liteapp.BuildConfig
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.bumptech.glide.Glide
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.MyApplication
import com.nc.liteapp.R
import com.nc.liteapp.base.BaseActivity
import com.nc.liteapp.module.login.data.Data
import com.nc.liteapp.module.personal.userinfo.data.AliyunTokenBean
import com.nc.liteapp.net.JsonCallback
import com.nc.liteapp.utils.ISkipActivityUtil
import com.nc.liteapp.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_user_info.*

import java.io.File
import java.net.URL

class UserInfoActivity : BaseActivity() {

    /**
     * 用户个人信息修改的工具类
     */
    var editInfoTool:EditUserInfo = EditUserInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // Must follow setContentView, because the synthetic view properties used in initView
        // resolve against the inflated activity_user_info layout.
        initView()

        top_back_iv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                finish()
            }
        })

        //选择照片的控件，调用相机或者相册
        head_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                // A new popup is built on every click, and its constructor already dims the window
                // before showAtLocation anchors it at the bottom.
                val pop = PicSelectPopView(this@UserInfoActivity)
                pop.showAtLocation(it, Gravity.BOTTOM,0,0)
            }
        })

        //点击空间,跳转到更改收货地址的界面
        receive_address_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                ISkipActivityUtil.startIntent(this@UserInfoActivity,
                        ReceiveAddressActivity::class.java)
            }
        })

        select_sex_btn.setOnClickListener(View.OnClickListener { view ->
            var defaultSex = 0
            val select = info_sex_tv.text.toString()
            when (select) {
                "男" -> defaultSex = 1
                "女" -> defaultSex = 2
            }
            val sexPopupWindow = SexSelectPopView(this@UserInfoActivity,defaultSex)
            sexPopupWindow.showAtLocation(view, Gravity.BOTTOM,0,0)
            // Replaces the popup's default Handler before any confirm click can send to it. This
            // Handler is created here on the main thread, so handleMessage runs there and may
            // touch info_sex_tv directly.
            sexPopupWindow.mHandler = object : Handler(){
                override fun handleMessage(msg: Message) {
                    when(msg.what){
                        1 ->{
                            val bd = msg.data
                            info_sex_tv.text = bd.getString("sex")
                            // Falls back to an empty string when the bundle has no "sex" entry,
                            // which happens if the user confirmed without picking.
                            editInfoTool.updateUser("",bd.getString("sex", ""),
                                "","",this@UserInfoActivity)
                        }
                    }
                }
            }
        })

        info_nick_btn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                val bundle:Bundle = Bundle()
                bundle.putString("nickname",info_nick_tv.text.toString())
                // Request code 123 is matched in onActivityResult, together with result code 123,
                // to read the edited nickname back.
                ISkipActivityUtil.startIntentForResult(this@UserInfoActivity,EditNicknameActivity::class.java,bundle,123)
            }
        })
    }

    /**
     * 设置控件内容
     */
    private fun initView(){
        top_title_tv.text = "个人信息"
        // The bean's fields are copied into the views once. Later edits on this screen change only
        // the views and what is sent through editInfoTool, not this bean.
        val userInfo: Data = MyApplication.instance.userInfoBean
        info_nick_tv.text = userInfo.nick
        info_phone_tv.text = userInfo.account
        info_sex_tv.text = userInfo.sex
        info_receive_address_tv.text = userInfo.receivingAddress
        // Clears any background resource so that only the image loaded below is shown.
        info_head_iv.setBackgroundResource(0)
        // An empty headUrl skips loading and leaves the view as the layout defines it. Otherwise
        // Glide loads the string parsed as a java.net.URL.
        when(MyApplication.instance.userInfoBean.headUrl){
            "" -> {}
            else -> {Glide.with(this).load(URL(MyApplication.instance.userInfoBean.headUrl)).into(info_head_iv)}
        }
    }


    /**
     * Result code 1004 marks a return from the image picker, and request codes 1 and 2 are the
     * camera and album launches from PicSelectPopView. For example, an album pick arrives as
     * requestCode 2 with resultCode 1004.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1004) {
            //添加图片返回
            if (data != null && (requestCode == 2 || requestCode == 1)) {
                // Only the first returned item is used, even if the list holds several.
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                var imgSingle:ImageItem = images[0]
                // The decoded file is shown at once as a local preview, before the upload below
                // starts or finishes.
                var bitmap: Bitmap  = BitmapFactory.decodeFile(imgSingle.path)
                info_head_iv.setImageBitmap(bitmap)

                //上传Aliyun进行存储
                var path = imgSingle.path
                // The application context is what the OkGo callback, the OSSClient and the toasts
                // receive.
                getToken(path,applicationContext)
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show()
            }
        } else if(requestCode == 123 && resultCode == 123){
            //从编辑昵称界面返回
            info_nick_tv.text = data!!.extras.get("nickname").toString()
        }
    }


    /**
     * 上传头像到Aliyun
     */
    fun uploadHead(token:String,path:String){

        val file = File(path)
        val objectKey = System.currentTimeMillis()
        Log.e("headurl",objectKey.toString())
    }

    /**
     * 上传服务器异步获取token
     */
    fun getToken(path: String, context: Context):Boolean{
        // Sends the token request and returns immediately. The upload and the profile update
        // happen later, inside the callback and the thread it starts.
        var isUpLoad:Boolean = false
        //数据上传到该存储空间
        val bucketName = "chairmassage"
        //设定上传照片的key,用于Aliyun的存储
        val objectKey = System.currentTimeMillis().toString()+".jpg"
        // tag(this) registers the request under this activity, so OkGo can cancel it by that tag.
        OkGo.get<ResObject<AliyunTokenBean>>(BuildConfig.DOMAIN_API + "aliyun/token")
                .tag(this)
                .execute(object : JsonCallback<ResObject<AliyunTokenBean>>(){

                    override fun onSuccess(response: Response<ResObject<AliyunTokenBean>>?) {
                        // Only a body code of 200 leads to an upload. Any other code shows the
                        // failure toast and uploads nothing.
                        if(response!!.body().code == 200){
                            val token = response.body().data
                            val endpoint = BuildConfig.OSS_ENDPOINT
                            // Builds STS credentials from the three parts of the token response:
                            // key id, key secret and security token.
                            val credentialProvider = OSSStsTokenCredentialProvider(token.accessKeyId, token.accessKeySecret, token.securityToken)
                            OSSLog.enableLog()
                            val oss = OSSClient(context, endpoint, credentialProvider)
                            // Uploads the local file at path into bucketName under objectKey.
                            val put = PutObjectRequest(bucketName,objectKey,path)
                            Thread {
                                try {
                                    // putObject is the OSS SDK's blocking call. It returns only after
                                    // the upload finishes, or it throws, so it runs on its own
                                    // thread, not on the UI thread that delivers this callback.
                                    val putResult = oss.putObject(put)
                                    // This assignment happens on the upload thread, after getToken
                                    // has already returned.
                                    isUpLoad = true
                                    // The stored avatar URL is built as endpoint +
                                    // "/chairmassage/" + key, so the literal here must match
                                    // bucketName. With key "123456.jpg" it becomes OSS_ENDPOINT +
                                    // "/chairmassage/123456.jpg". This call runs on the upload
                                    // thread.
                                    editInfoTool.updateUser(BuildConfig.OSS_ENDPOINT + "/chairmassage/$objectKey",
                                            "","","",context)
                                    Log.d("PutObject", "UploadSuccess")
                                    Log.d("ETag", putResult.eTag)
                                    Log.d("RequestId", putResult.requestId)
                                } catch (e: ClientException) {
                                    e.printStackTrace()
                                    // Toasts are posted back to the UI thread because this catch
                                    // block runs on the upload thread.
                                    runOnUiThread { ToastUtil.showToast(context,"头像更新失败") }
                                } catch (e: ServiceException) {
                                    Log.e("RequestId", e.requestId)
                                    Log.e("ErrorCode", e.errorCode)
                                    Log.e("HostId", e.hostId)
                                    Log.e("RawMessage", e.rawMessage)
                                    runOnUiThread { ToastUtil.showToast(context,"头像更新失败") }
                                }
                            }.start()
                        }else{
                            // Runs directly on the callback thread, since no upload thread has
                            // been started in this branch.
                            ToastUtil.showToast(context,"头像更新失败")
                        }
                    }

                    // Covers network or parsing failures of the token request. No upload is
                    // attempted.
                    override fun onError(response: Response<ResObject<AliyunTokenBean>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context,"头像更新失败")
                    }

                })
        return isUpLoad
    }

    /**
     * 选择头像的PopupWindow
     */
    class PicSelectPopView(context:Activity) : PopupWindow(context){

        /**
         * Holds the inflated dialog_head_pic layout, which becomes this popup's contentView.
         */
        private var mView:View? = null

        init {
            initView(context)
        }

        /**
         * Wires the camera, album and cancel buttons. Each one dismisses the popup first, and
         * picker results are delivered to the activity passed as context, not to this popup.
         */
        private fun initView(context: Activity){
            mView = context.layoutInflater.inflate(R.layout.dialog_head_pic,null)
            val cameraSelect = mView!!.findViewById<TextView>(R.id.camera_select_btn)
            val albumSelect = mView!!.findViewById<TextView>(R.id.album_select_btn)
            val cancel = mView!!.findViewById<TextView>(R.id.cancel_select_pic_btn)

            cameraSelect.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    this@PicSelectPopView.dismiss()
                    val intent = Intent(context, ImageGridActivity::class.java)
                    // The "TAKE" extra set to true separates the camera launch from the plain
                    // album launch below.
                    intent.putExtra("TAKE", true)
                    // Request code 1 must stay in step with the check in
                    // UserInfoActivity.onActivityResult.
                    ActivityCompat.startActivityForResult(context,intent, 1, null);
                }
            })

            albumSelect.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    this@PicSelectPopView.dismiss()
                    val intent = Intent(context, ImageGridActivity::class.java)
                    // Request code 2 is the album path, checked alongside 1 in onActivityResult.
                    ActivityCompat.startActivityForResult(context,intent, 2, null);
                }
            })

            cancel.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    this@PicSelectPopView.dismiss()
                    backgroundAlpha(context, 1.0f)
                }
            })

            contentView = mView

            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT

            //设置可以获取集点
            this.isFocusable = true
            this.isTouchable = true

            //设置PopWindow的背景
            this.setBackgroundDrawable(ColorDrawable(0))

            //设置背景颜色变暗
            backgroundAlpha(context, 0.5f)

            // Restores full opacity on every dismiss path, including outside touches and the back
            // key, which bypass the buttons.
            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    backgroundAlpha(context, 1.0f)
                }
            })
        }

        /**
         * Writes the alpha into the activity window's attributes and reapplies them.
         * FLAG_DIM_BEHIND is added on every call and never cleared, while bgAlpha 0.5 or 1.0 sets
         * the window's own transparency.
         */
        fun backgroundAlpha(
                context: Activity, bgAlpha: Float){
            var lp :WindowManager.LayoutParams= context.window.getAttributes();
            lp.alpha = bgAlpha;
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            context.getWindow().setAttributes(lp);
        }
    }

    /**
     * 选择性别的PopupWindow
     */
    class SexSelectPopView(context:Activity,sexValue:Int) : PopupWindow(context){

        /**
         * Holds the inflated dialog_sex_select layout, used as contentView.
         */
        private var mView:View? = null

        /**
         * Messages go to this Handler's looper, and it has no handleMessage of its own. Callers
         * replace it, as UserInfoActivity does, to receive the confirm message.
         */
        var mHandler:Handler = Handler()

        init {
            initView(context,sexValue)
        }

        private fun initView(context: Activity,sexValue: Int){
            mView = context.layoutInflater.inflate(R.layout.dialog_sex_select,null)
            val mSelectMale = mView!!.findViewById<FrameLayout>(R.id.select_male_btn)
            val mSelectFemale = mView!!.findViewById<FrameLayout>(R.id.select_female_btn)
            val mConfirm = mView!!.findViewById<TextView>(R.id.confirm_select_sex_btn)
            val mCancel = mView!!.findViewById<TextView>(R.id.cancel_select_sex_btn)
            var mMaleSelect = mView!!.findViewById<ImageView>(R.id.select_male_iv)
            var mFemaleSelect = mView!!.findViewById<ImageView>(R.id.select_female_iv)

            //男：1 女：2
            var selectSex = sexValue
            // Values other than 1 or 2 leave both marks empty.
            when(selectSex){
                1 -> mMaleSelect.setImageResource(R.mipmap.select_pay)
                2 -> mFemaleSelect.setImageResource(R.mipmap.select_pay)
            }

            mSelectMale.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    selectSex = 1
                    mMaleSelect.setImageResource(R.mipmap.select_pay)
                    mFemaleSelect.setImageResource(0)
                }
            })

            mSelectFemale.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    selectSex = 2
                    mMaleSelect.setImageResource(0)
                    mFemaleSelect.setImageResource(R.mipmap.select_pay)
                }
            })

            mConfirm.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    val msg = Message()
                    val bundle = Bundle()
                    // If selectSex is still 0, the bundle gets no "sex" entry, so the receiver's
                    // getString("sex") yields null.
                    when(selectSex){
                        1 -> {
                            bundle.putString("sex","男")
                        }
                        2 -> {
                            bundle.putString("sex","女")
                        }
                    }

                    msg.data = bundle
                    msg.what = 1
                    // The message is queued, so mHandler handles it after this click handler
                    // finishes and the popup is dismissed.
                    mHandler.sendMessage(msg)

                    this@SexSelectPopView.dismiss()
                    backgroundAlpha(context, 1.0f)
                }
            })

            mCancel.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    this@SexSelectPopView.dismiss()
                    backgroundAlpha(context, 1.0f)
                }
            })

            contentView = mView

            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT

            //设置可以获取集点
            this.isFocusable = true
            this.isTouchable = true

            //设置PopWindow的背景
            this.setBackgroundDrawable(ColorDrawable(0))

            //设置背景颜色变暗
            backgroundAlpha(context, 0.5f)

            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    backgroundAlpha(context, 1.0f)
                }
            })
        }

        /**
         * Same window-alpha logic as in PicSelectPopView: 0.5 while the popup is open and 1.0
         * after it closes.
         */
        fun backgroundAlpha(
                context: Activity, bgAlpha: Float){
            var lp : WindowManager.LayoutParams= context.window.getAttributes();
            lp.alpha = bgAlpha;
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            context.getWindow().setAttributes(lp);
        }
    }
}
