// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which is not served here.
package com.yanzhenjie.nohttp.rest;

/**
 * Called on the main looper: onStart, then onSucceed or onFailed, then onFinish.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
