// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which is not served here.
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.InputStream;

public class NoHttp {

    /**
     * A GET request whose body is decoded as a bitmap.
     */
    public static Request<Bitmap> createImageRequest(String url) {
        return new Request<Bitmap>(url) {
            @Override
            protected Bitmap parseResponse(InputStream body) {
                return BitmapFactory.decodeStream(body);
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
