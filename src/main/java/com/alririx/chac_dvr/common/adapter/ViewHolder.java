package com.alririx.chac_dvr.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alririx.chac_dvr.CCkit.cckit.CCKit;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Finds and fills the views of one row.
 */
public class ViewHolder {

    private final View convertView;

    ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public <T extends View> T getView(int id) {
        return convertView.findViewById(id);
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    /**
     * Clears the image, then loads it through CCKit. The view is tagged with the url and the bitmap
     * is set only if the tag still matches, so a recycled row never gets a stale image.
     */
    public void setImageByUrl(int id, final String url, Context context) {
        final ImageView view = getView(id);
        view.setTag(url);
        view.setImageDrawable(null);
        CCKit.getInstance().addRequest(0, CCKit.getInstance().createBitmapRequest(url), new OnResponseListener<Bitmap>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(response.get());
                }
            }

            @Override
            public void onFailed(int what, Response<Bitmap> response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }
}
