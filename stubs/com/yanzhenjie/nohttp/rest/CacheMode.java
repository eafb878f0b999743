// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which is not served here.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    NONE_CACHE_REQUEST_NETWORK
}
