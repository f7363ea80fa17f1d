// Stand-in for Google Mobile Ads (AdMob, not served here): the frame a native ad is drawn in.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setNativeAd(NativeAd ad) {
        // Only kept; the SDK also registers the ad with the view.
        nativeAd = ad;
    }

    public void destroy() {
        nativeAd = null;
        headlineView = null;
        removeAllViews();
    }
}
