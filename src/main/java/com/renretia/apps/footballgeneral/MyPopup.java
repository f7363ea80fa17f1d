package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A focusable popup window over the activity showing the given view. The native ad the caller
 * placed in the view (key nativeAdKey, -1 for none) is destroyed when the popup closes; the
 * optional listener runs after that.
 */
public class MyPopup extends PopupWindow {
    private final Activity activity;

    public MyPopup(Activity activity, View view, Long nativeAdKey, PopupWindow.OnDismissListener onDismissListener) {
        // Focusable, so the popup takes key input and the back key closes it.
        super(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // A transparent background is set so that touches outside can close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setElevation(activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble));
        setAnimationStyle(android.R.style.Animation_Dialog);
        // The ad is destroyed before the caller's listener runs. Any exception is only logged.
        setOnDismissListener(() -> {
            try {
                if (nativeAdKey != null && nativeAdKey != -1L)
                    NativePopup.destroy(nativeAdKey);
                if (onDismissListener != null)
                    onDismissListener.onDismiss();
            } catch (Exception e) {
                Globals.log(e);
            }
        });
    }

    /**
     * widthFactor is the share of the screen width (0.95f = 95%); height a pixel size or a
     * LayoutParams constant. asDropDown shows it below the anchor, otherwise centred on screen.
     */
    public void show(View anchor, float widthFactor, int height, boolean asDropDown) {
        try {
            // Example: a 1080 px wide screen and 0.95f give a width of 1026 px.
            setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * widthFactor));
            setHeight(height);
            if (asDropDown)
                showAsDropDown(anchor);
            else
                showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
