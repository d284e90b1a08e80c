/*
 * Uploads a local file to an OSS bucket using temporary STS credentials fetched from the app's
 * aliyun/token endpoint. init asks for a token through OkGo. Only when the body code is 200 does
 * it replace the token and oss fields and start one put on a background thread, which reports
 * failures with a toast on the UI thread. The two fields are state shared with upload. upload
 * reuses whatever client the last successful init built, or otherwise the one made at construction
 * from a default-constructed token.
 */
package com.nc.liteapp.utils

import com.nc.liteapp.BuildConfig
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.nc.chair.data.bean.ResObject
import com.nc.liteapp.module.personal.userinfo.data.AliyunTokenBean
import com.nc.liteapp.net.JsonCallback

class OSSUtil(context: Context) {
    /**
     * Overwritten by init with each token whose response code is 200; nothing here ever resets it.
     */
    var token: AliyunTokenBean = AliyunTokenBean()
    /**
     * Made once at construction from the initial token's fields; each successful init assigns a
     * new client, which later upload calls then use.
     */
    var oss: OSSClient = OSSClient(context, BuildConfig.OSS_ENDPOINT, OSSStsTokenCredentialProvider(token.accessKeyId, token.accessKeySecret, token.securityToken))

    /**
     * The upload starts only from the success callback, after the token and client are rebuilt. On
     * a non-200 code or a network error it shows a toast and uploads nothing.
     */
    fun init(context: Context, bucketName: String, objectKey: String, uploadFilePath: String) {
        // tag(this) labels the request with this instance, so it can be cancelled through OkGo by
        // that tag.
        OkGo.get<ResObject<AliyunTokenBean>>(BuildConfig.DOMAIN_API + "aliyun/token")
                .tag(this)
                .execute(object : JsonCallback<ResObject<AliyunTokenBean>>() {
                    override fun onSuccess(response: Response<ResObject<AliyunTokenBean>>?) {
                        if (response!!.body().code == 200) {
                            // token is assigned first because the provider on the next lines reads
                            // its key id, secret and security token.
                            token = response.body().data
                            val endpoint = BuildConfig.OSS_ENDPOINT
                            val credentialProvider = OSSStsTokenCredentialProvider(token.accessKeyId, token.accessKeySecret, token.securityToken)
                            // OSSLog.enableLog is static, so it switches on SDK logging for every
                            // client, not only this one.
                            OSSLog.enableLog()
                            oss = OSSClient(context, endpoint, credentialProvider)
                            val put = PutObjectRequest(bucketName, objectKey, uploadFilePath)
                            Thread {
                                // putObject blocks until the upload ends, so it runs on its own thread,
                                // not on the UI thread that delivers this callback. Neither exception
                                // is rethrown; each shows the failure toast on the UI thread. A
                                // ServiceException logs the server's request id and error code for
                                // tracing.
                                try {
                                    val putResult = oss.putObject(put)
                                    Log.d("PutObject", "UploadSuccess")
                                    Log.d("ETag", putResult.eTag)
                                    Log.d("RequestId", putResult.requestId)
                                } catch (e: ClientException) {
                                    e.printStackTrace()
                                    Handler(Looper.getMainLooper()).post { ToastUtil.showToast(context, "头像更新失败，请重试") }
                                } catch (e: ServiceException) {
                                    Log.e("RequestId", e.requestId)
                                    Log.e("ErrorCode", e.errorCode)
                                    Log.e("HostId", e.hostId)
                                    Log.e("RawMessage", e.rawMessage)
                                    Handler(Looper.getMainLooper()).post { ToastUtil.showToast(context, "头像更新失败，请重试") }
                                }
                            }.start()
                        } else {
                            ToastUtil.showToast(context, "头像更新失败，请重试")
                        }
                    }

                    override fun onError(response: Response<ResObject<AliyunTokenBean>>?) {
                        super.onError(response)
                        ToastUtil.showToast(context, "网络错误")
                    }
                })
    }

    /**
     * Sends the same put synchronously on the caller's thread, with no token refresh; failures are
     * only logged, never shown or rethrown, so the caller gets no signal of the outcome.
     */
    fun upload(bucketName: String, objectKey: String, uploadFilePath: String) {
        val put = PutObjectRequest(bucketName, objectKey, uploadFilePath)
        try {
            val putResult = oss.putObject(put)
            Log.d("PutObject", "UploadSuccess")
            Log.d("ETag", putResult.eTag)
            Log.d("RequestId", putResult.requestId)
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (e: ServiceException) {
            // A ServiceException carries the server's error reply, while the ClientException above
            // covers local or network failures that happen before any reply.
            Log.e("RequestId", e.requestId)
            Log.e("ErrorCode", e.errorCode)
            Log.e("HostId", e.hostId)
            Log.e("RawMessage", e.rawMessage)
        }
    }
}
