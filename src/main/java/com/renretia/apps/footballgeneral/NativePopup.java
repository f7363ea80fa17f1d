/*
 * Loads native ads into popup containers and tracks each pending or shown ad in a static map under
 * a counter-generated key. addNativeAd registers an instance before it starts the load, and the
 * load callback shows the ad only while that same instance is still registered. destroy removes
 * one entry and releases its ad, and destroyAll releases and clears every entry, so ads arriving
 * afterwards are destroyed at once.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Native ads inside popups. Each request gets a key; the popup passes it to destroy when it closes.
 */
public class NativePopup {
    /**
     * Pre-incremented before use, so keys start at 1 and never collide with the -1 that means no
     * ad.
     */
    private static long _lastKey = 0;
    private static final Map<Long, NativePopup> _popups = new HashMap<>();

    private final LinearLayout _container;
    private NativeAd _nativeAd;
    private NativeAdView _adView;

    private NativePopup(LinearLayout container) {
        _container = container;
    }

    /**
     * Returns -1 when no ad is requested (pro, no consent, no container), otherwise the key of the
     * request. The container is hidden when the ad does not load.
     */
    public static Long addNativeAd(final Activity activity, final LinearLayout container, final boolean addOnTop) {
        try {
            if (Globals.IsPro || container == null)
                return -1L;
            AdRequest adRequest = BannerHelper.getAdRequestAM(activity);
            if (adRequest == null)
                return -1L;

            final Long key = ++_lastKey;
            final NativePopup popup = new NativePopup(container);
            _popups.put(key, popup);

            AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.ads_native_id))
                    .forNativeAd(nativeAd -> {
                        try {
                            // A popup closed before its ad arrived no longer wants it.
                            if (Globals.IsPro || _popups.get(key) != popup || activity.isFinishing()) {
                                nativeAd.destroy();
                                return;
                            }
                            popup.show(activity, nativeAd, addOnTop);
                        } catch (Exception ex) {
                            Globals.log(ex);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Globals.log("Native ad loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            try {
                                Globals.log("Native ad not loaded: " + loadAdError.getMessage());
                                // A request that was already destroyed leaves its container alone.
                                if (_popups.get(key) == popup)
                                    container.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                Globals.log(ex);
                            }
                        }
                    })
                    .build();
            adLoader.loadAd(adRequest);
            // The key is returned while the load is still pending.
            return key;
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return -1L;
    }

    private void show(Activity activity, NativeAd nativeAd, boolean addOnTop) {
        _nativeAd = nativeAd;
        // A minimal ad view with only a headline; the headline view is registered before
        // setNativeAd so that it is tied to the ad.
        _adView = new NativeAdView(activity);
        TextView headline = new TextView(activity);
        headline.setText(nativeAd.getHeadline());
        _adView.addView(headline);
        _adView.setHeadlineView(headline);
        _adView.setNativeAd(nativeAd);
        // Index 0 puts the ad above the container's existing children.
        if (addOnTop)
            _container.addView(_adView, 0);
        else
            _container.addView(_adView);
        _container.setVisibility(View.VISIBLE);
    }

    /**
     * Fields are nulled after release, so a second call does nothing; removeView is false when the
     * container goes away with its popup.
     */
    private void release(boolean removeView) {
        if (_nativeAd != null)
            _nativeAd.destroy();
        _nativeAd = null;
        if (_adView != null) {
            if (removeView)
                _container.removeView(_adView);
            _adView.destroy();
        }
        _adView = null;
    }

    public static void destroy(Long key) {
        try {
            if (key == null || key == -1L)
                return;
            // The entry is removed before release, so destroying the same key twice releases it
            // only once.
            NativePopup popup = _popups.remove(key);
            if (popup != null)
                popup.release(false);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * onAppDestroy: the screens go away with their views; otherwise (turning pro) the ads are also
     * taken out of the popups still open.
     */
    public static void destroyAll(boolean onAppDestroy) {
        try {
            for (NativePopup popup : new ArrayList<>(_popups.values()))
                popup.release(!onAppDestroy);
            // Cleared after releasing, so callbacks of requests still loading find no entry and
            // destroy their ads.
            _popups.clear();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
