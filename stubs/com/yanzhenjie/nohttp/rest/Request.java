// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which is not served here.
package com.yanzhenjie.nohttp.rest;

import java.io.InputStream;

/**
 * A GET request for url; parseResponse turns the body into the result, null meaning failure.
 */
public abstract class Request<T> {

    final String url;
    CacheMode cacheMode = CacheMode.DEFAULT;

    protected Request(String url) {
        this.url = url;
    }

    /**
     * Kept only: this stand-in has no cache, so every request goes to the network.
     */
    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    protected abstract T parseResponse(InputStream body);
}
