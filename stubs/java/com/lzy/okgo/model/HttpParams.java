// Stand-in for OkGo's parameter set (com.lzy.okgo.model.HttpParams); the app passes an empty one as
// the common parameters.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
}
