package com.nc.liteapp.net

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The OkGo callback of every request, always used as `object : JsonCallback<T>() { … }`.
 * The body is parsed with Gson into T, read from the anonymous subclass's generic superclass, so
 * nested types such as ResObject<ArrayList<X>> keep their element type; T = String gets the raw
 * body. Every answer that parses goes to onSuccess whatever its code; a transport or parse failure
 * goes to onError instead. Both run on the main thread.
 */
abstract class JsonCallback<T> : AbsCallback<T>() {

    private val jsonType: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    @Suppress("UNCHECKED_CAST")
    override fun convertResponse(response: okhttp3.Response): T {
        val body = response.body()?.string() ?: ""
        if (jsonType == String::class.java) {
            return body as T
        }
        // An empty body parses to null, which counts as a parse failure.
        return Gson().fromJson<T>(body, jsonType) ?: throw JsonParseException("empty body")
    }

    override fun onError(response: Response<T>?) {
        Log.e("JsonCallback", "request failed", response?.exception)
    }
}
