// Stand-in for the FlycoDialog library (com.flyco.dialog), which is not served here.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * A title, a content text and two buttons, built in code. Button i fires the i-th OnBtnClickL, or
 * dismisses the dialog when none is set.
 */
public class NormalDialog extends Dialog {

    private final TextView title, content;
    private final Button[] btns = new Button[2];
    private final GradientDrawable bg = new GradientDrawable();
    private float widthScale = 0.88f;
    private OnBtnClickL[] listeners = {};

    public NormalDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context), bar = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        bg.setColor(Color.WHITE);
        root.setBackground(bg);
        title = new TextView(context);
        content = new TextView(context);
        title.setTextSize(18);
        int pad = dp(16);
        title.setPadding(pad, pad, pad, 0);
        content.setPadding(pad, pad, pad, pad);
        root.addView(title);
        root.addView(content);
        for (int i = 0; i < 2; i++) {
            final int n = i;
            btns[i] = new Button(context);
            btns[i].setOnClickListener(v -> {
                if (n < listeners.length) {
                    listeners[n].onBtnClick();
                } else {
                    dismiss();
                }
            });
            bar.addView(btns[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(bar);
        setContentView(root);
    }

    private int dp(float v) {
        return (int) (v * getContext().getResources().getDisplayMetrics().density);
    }

    public NormalDialog title(String text) {
        title.setText(text);
        return this;
    }

    public NormalDialog isTitleShow(boolean show) {
        title.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
        return this;
    }

    public NormalDialog cornerRadius(float radius) {
        bg.setCornerRadius(dp(radius));
        return this;
    }

    public NormalDialog content(String text) {
        content.setText(text);
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        content.setGravity(gravity);
        return this;
    }

    public NormalDialog btnTextSize(float left, float right) {
        btns[0].setTextSize(left);
        btns[1].setTextSize(right);
        return this;
    }

    public NormalDialog widthScale(float scale) {
        widthScale = scale;
        return this;
    }

    public NormalDialog btnText(String... texts) {
        for (int i = 0; i < texts.length && i < 2; i++) {
            btns[i].setText(texts[i]);
        }
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale), -2);
    }
}
