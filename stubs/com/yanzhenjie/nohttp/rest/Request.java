// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which is not served here.
package com.yanzhenjie.nohttp.rest;

import java.io.InputStream;

/**
 * A GET request for url; parseResponse turns the body into the result, null meaning failure.
 */
public abstract class Request<T> {

    final String url;

    protected Request(String url) {
        this.url = url;
    }

    /**
     * Does nothing: this stand-in has no cache, so every request goes to the network.
     */
    public void setCacheMode(CacheMode cacheMode) {
    }

    protected abstract T parseResponse(InputStream body);
}
