// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which is not served here.
package com.yanzhenjie.nohttp.rest;

public interface Response<T> {

    /**
     * The parsed result, null after a failure.
     */
    T get();
}
