// Stand-in for Google Mobile Ads (AdMob, not served here): native ad loader; every load reports "no fill" to its
// AdListener on the main thread, so no NativeAd is ever delivered.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (nativeAdListener == null)
            throw new IllegalStateException("No ad format was requested (forNativeAd).");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null)
                adListener.onAdFailedToLoad(LoadAdError.noFill());
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * Context and ad unit ID are only null-checked and then dropped; the real builder keeps
         * them to request ads for that unit.
         */
        public Builder(Context context, String adUnitId) {
            if (context == null || adUnitId == null)
                throw new IllegalArgumentException("Context and ad unit ID must not be null.");
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
