package com.alririx.chac_dvr.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alririx.chac_dvr.CCkit.cckit.CCKit;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Keeps a row's views by id so that recycled rows skip findViewById. It is stored as the row's tag.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    /**
     * Returns the holder of a recycled row, or inflates a new row.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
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
                if (url.equals(view.getTag()) && response.get() != null) {
                    view.setImageBitmap(response.get());
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }
}
