// Stand-in for OkGo's callback (com.lzy.okgo.callback.AbsCallback). Declared in Java so that
// subclasses may override onSuccess with a nullable or a non-null Response.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    /** Turns the HTTP answer into T; runs on OkHttp's thread. A throw ends in onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** Main thread. */
    public abstract void onSuccess(Response<T> response);

    /** Main thread; the response holds the exception and no body. */
    public void onError(Response<T> response) {
    }
}
