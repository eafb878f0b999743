/*
 * Keeps one lazily made instance, so every caller shares its single request queue; getInstance is
 * synchronized, so concurrent first calls cannot make two. Callers build a request with
 * createBitmapRequest and then pass it to addRequest.
 */
package com.alririx.chac_dvr.CCkit.cckit;

import android.graphics.Bitmap;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Makes requests and hands them to one NoHttp request queue. Callbacks arrive on the main looper.
 */
public class CCKit {

    private static CCKit instance;
    private final RequestQueue queue = NoHttp.newRequestQueue();

    public static synchronized CCKit getInstance() {
        if (instance == null) {
            instance = new CCKit();
        }
        return instance;
    }

    public Request<Bitmap> createBitmapRequest(String url) {
        return NoHttp.createImageRequest(url);
    }

    public <T> void addRequest(int what, Request<T> request, OnResponseListener<T> listener) {
        // what is handed back unchanged in each listener callback.
        queue.add(what, request, listener);
    }
}
