// Stand-in for OkGo's request builder (com.lzy.okgo.request.base.Request): tag, params and an
// asynchronous execute over OkHttp whose callbacks run on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request<T, R>> {
    private final String url;
    private final String method;
    private Object tag;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    /** The common headers and params are copied as they stand now. */
    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
        headers.putAll(OkGo.getInstance().getCommonHeaders().headersMap);
        params.putAll(OkGo.getInstance().getCommonParams().urlParamsMap);
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A null value is left out; a key given again replaces the earlier value. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (value != null) params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    /** GET and DELETE send the params in the query string, POST and PUT in a form body. */
    public void execute(AbsCallback<T> callback) {
        okhttp3.Request request;
        try {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            boolean inBody = method.equals("POST") || method.equals("PUT");
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (inBody) form.add(e.getKey(), e.getValue());
                else httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(httpUrl.build())
                    .method(method, inBody ? form.build() : null)
                    .tag(tag);
            for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
            request = builder.build();
        } catch (RuntimeException e) {
            deliverError(callback, e);
            return;
        }
        send(request, callback, 0);
    }

    private void send(okhttp3.Request request, AbsCallback<T> callback, int retried) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException && retried < OkGo.getInstance().getRetryCount()) {
                    send(request, callback, retried + 1);
                } else if (!call.isCanceled()) {
                    deliverError(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try (okhttp3.Response response = raw) {
                    int code = response.code();
                    if (code == 404 || code >= 500) {
                        // OkGo reports a 404 or 5xx answer as an HttpException; this stub passes
                        // an IOException naming the code and URL instead.
                        deliverError(callback, new IOException("HTTP " + code + " " + request.url()));
                        return;
                    }
                    T body = callback.convertResponse(response);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable t) {
                    deliverError(callback, t);
                }
            }
        });
    }

    private void deliverError(AbsCallback<T> callback, Throwable t) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(Response.<T>error(t)));
    }
}
