// Stand-in for the KProgressHUD library (com.kaopiz.kprogresshud), which is not served here.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinning ProgressBar and a label, built in code. Only the spinner style exists;
 * the animation speed is ignored.
 */
public class KProgressHUD extends Dialog {

    public enum Style { SPIN_INDETERMINATE }

    private final TextView label;

    private KProgressHUD(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.addView(new ProgressBar(context));
        label = new TextView(context);
        root.addView(label);
        setContentView(root);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int speed) {
        return this;
    }

    public KProgressHUD setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
        return this;
    }
}
