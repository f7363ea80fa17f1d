/*
 * Sets up the match details banner in a container and AdView that the caller passes in, using
 * BannerHelper's shared ad request so the same pro and consent checks decide whether an ad is
 * requested at all. Unlike the main banner, this AdView is not kept in BannerHelper's list; it
 * destroys itself when its load fails.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Banner at the bottom of the match details sheet; the area stays hidden unless an ad loads.
 */
public class BannerHelperMatchDetails {

    public void initBanner(final Activity activity, final ViewGroup bannerArea, final AdView adView, boolean isTablet) {
        try {
            // A null request (pro user, or consent missing or refused) means no ad may be shown,
            // so the area is hidden instead of keeping empty space.
            AdRequest adRequest = BannerHelper.getAdRequestAM(activity);
            if (bannerArea == null)
                return;
            if (adRequest == null) {
                bannerArea.setVisibility(View.GONE);
                return;
            }
            adView.setAdUnitId(activity.getString(R.string.ads_banner_id));
            // Tablets get the wider LEADERBOARD size, everything else BANNER; unit id and size are
            // both set before loadAd.
            adView.setAdSize(isTablet ? AdSize.LEADERBOARD : AdSize.BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The pro flag is read when the ad arrives, not when it was requested, so a
                    // pro flag set in between keeps the area hidden.
                    bannerArea.setVisibility(Globals.IsPro ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    try {
                        bannerArea.setVisibility(View.GONE);
                        adView.destroy();
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
            // Clears any earlier child so the area holds only this AdView.
            bannerArea.removeAllViews();
            bannerArea.addView(adView);
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
