package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of the main screen (R.id.ad) and the AdMob request every ad of the app uses.
 */
public class BannerHelper {
    /**
     * Every banner made by setupBanner, kept until killAdRequests destroys and clears them all.
     */
    private static final List<AdView> _adViews = new ArrayList<>();

    /**
     * Returns null when no ad may be requested: pro users, consent not yet given, or consent refused
     * (TCF purpose 1, storing on the device, not agreed).
     */
    public static AdRequest getAdRequestAM(Activity activity) {
        try {
            if (Globals.IsPro)
                return null;
            if (!UserMessagingPlatform.getConsentInformation(activity).canRequestAds())
                return null;
            // When no TCF string is stored, the default is empty and the purpose test passes, so
            // canRequestAds alone decides.
            String purposes = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", "");
            if (purposes.startsWith("0"))
                return null;
            return new AdRequest.Builder().build();
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return null;
    }

    /**
     * Puts a banner into R.id.ad once per main screen; the area stays hidden unless an ad loads.
     */
    public static void setupBanner(final Activity activity) {
        try {
            // At most one banner while Globals.SetupBannerCalled stays true.
            if (Globals.SetupBannerCalled)
                return;
            final RelativeLayout rel = activity.findViewById(R.id.ad);
            if (rel == null)
                return;
            AdRequest adRequest = getAdRequestAM(activity);
            if (adRequest == null) {
                rel.setVisibility(View.GONE);
                return;
            }
            // Set only once a request exists, so a call before consent can be repeated after it,
            // as onActivityResult does.
            Globals.SetupBannerCalled = true;
            AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.getString(R.string.ads_banner_id));
            // Tablets get the 728x90 leaderboard, phones the 320x50 banner.
            adView.setAdSize(GUIGeneralHelper.isTablet(activity) ? AdSize.LEADERBOARD : AdSize.BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Pro can be bought while the ad loads, so the flag is checked again here.
                    rel.setVisibility(Globals.IsPro ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Globals.log("Banner not loaded: " + loadAdError.getMessage());
                    rel.setVisibility(View.GONE);
                }
            });
            // Whatever the area held before is dropped, so it shows one banner only.
            rel.removeAllViews();
            rel.addView(adView);
            _adViews.add(adView);
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Destroys the banners, so no pending request reports to a closed screen.
     */
    public static void killAdRequests() {
        try {
            for (AdView adView : _adViews) {
                adView.destroy();
                // Also taken out of its layout, so the destroyed view no longer takes space on the
                // screen.
                if (adView.getParent() instanceof RelativeLayout)
                    ((RelativeLayout) adView.getParent()).removeView(adView);
            }
            _adViews.clear();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
