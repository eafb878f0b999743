// Stand-in for the FlycoDialog library (com.flyco.dialog), which is not served here.
package com.flyco.dialog.listener;

/**
 * Called when a dialog button is clicked.
 */
public interface OnBtnClickL {
    void onBtnClick();
}
