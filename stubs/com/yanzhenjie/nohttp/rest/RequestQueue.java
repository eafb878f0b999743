// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which is not served here.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request as an HTTP GET on a worker thread. A 2xx answer whose body parses succeeds;
 * anything else fails. The listener is called on the main looper.
 */
public class RequestQueue {

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        main.post(() -> listener.onStart(what));
        executor.execute(() -> {
            T result = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                if (conn.getResponseCode() / 100 == 2) {
                    try (InputStream in = conn.getInputStream()) {
                        result = request.parseResponse(in);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            T value = result;
            main.post(() -> {
                if (value != null) {
                    listener.onSucceed(what, () -> value);
                } else {
                    listener.onFailed(what, () -> null);
                }
                listener.onFinish(what);
            });
        });
    }
}
