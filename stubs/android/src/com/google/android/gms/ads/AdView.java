// Stand-in for Google Mobile Ads (AdMob, not served here): a banner view that shows nothing (0 x 0); every load
// reports "no fill" to its AdListener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adSize == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null)
                adListener.onAdFailedToLoad(LoadAdError.noFill());
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
