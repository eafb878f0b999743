// Stand-in for the FlycoDialog library (com.flyco.dialog), which is not served here.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * A title, a content text and two buttons, built in code; button i fires the i-th OnBtnClickL.
 * Corner radius and width scale are ignored.
 */
public class NormalDialog extends Dialog {

    private final TextView title, content;
    private final Button[] btns = new Button[2];
    private OnBtnClickL[] listeners;

    public NormalDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context), bar = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        content = new TextView(context);
        root.addView(title);
        root.addView(content);
        // Always exactly two buttons, while the library's dialog can be set to one, two or three
        // buttons with btnNum.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            btns[i] = new Button(context);
            btns[i].setOnClickListener(v -> listeners[n].onBtnClick());
            bar.addView(btns[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(bar);
        setContentView(root);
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
        return this;
    }

    public NormalDialog btnText(String... texts) {
        btns[0].setText(texts[0]);
        btns[1].setText(texts[1]);
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }
}
