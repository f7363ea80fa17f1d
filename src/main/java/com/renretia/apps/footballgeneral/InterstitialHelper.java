/*
 * Loads an AdMob interstitial into Globals.InterstitialAdMob and shows it on tab changes, at most
 * once per 15-minute window. The next allowed time is stored encrypted in the cache file "nas".
 * After the ad is dismissed or fails to show, the music stream is unmuted and the next ad is
 * loaded. When no ad is shown and the next slot is within five minutes, a rate-the-app prompt
 * appears instead.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialHelper {
    /**
     * Loading is posted to the UI thread, so this can be called from any thread.
     */
    static void setupInterstitials(final Activity activity) {
        try {
            activity.runOnUiThread(() -> {
                try {
                    loadAdMobReady(activity);
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * A null request from BannerHelper skips loading. A successful load replaces the shared ad; a
     * failed one clears its callback and the global, so callFullScreenAd will not show a stale ad.
     * Exceptions here are swallowed without logging.
     */
    private static void loadAdMobReady(final Activity activity) {
        try {
            AdRequest adRequest = BannerHelper.getAdRequestAM(activity);
            if (adRequest == null)
                return;

            InterstitialAd.load(activity, Globals.AdMobInterstitialID, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Globals.log("InterstitialAM loaded");
                    Globals.InterstitialAdMob = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    try {
                        if (Globals.InterstitialAdMob != null)
                            Globals.InterstitialAdMob.setFullScreenContentCallback(null);
                        Globals.InterstitialAdMob = null;
                        Globals.log("InterstitialAM not loaded");
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing unless the online settings exist and enable interstitials on tab shift.
     */
    public static void callFullScreenAd(final Activity activity) {
        try {
            if (Globals.getSettingsOnline(activity) == null || !Globals.getSettingsOnline(activity).showInterstitialAdOnTabShift())
                return;

            activity.runOnUiThread(() -> {
                try {
                    // The first call only schedules: it stores now + 900000 ms (15 minutes) and
                    // shows nothing.
                    if (!Downloader.fileExists(activity, "nas"))
                        FileUtilities.writeToCacheFile(activity, "nas", Globals.encrypt(String.valueOf(System.currentTimeMillis() + 900000)));
                    else {
                        // nas stays 0, meaning showing is allowed now, if the file is empty or
                        // decrypting or parsing fails.
                        long nas = 0;
                        try {
                            String data = FileUtilities.readFromCacheFile(activity, "nas");
                            if (!data.equals("")) {
                                nas = Long.parseLong(Globals.decrypt(data));
                                // Out-of-range stored times are reset to 0. These are times more
                                // than 1,000,000 ms ahead, more than 86,400,000 ms (24 hours)
                                // behind, or negative. For example, with now = 10,000,000, a
                                // stored 11,500,000 exceeds 11,000,000 and becomes 0.
                                if (nas > System.currentTimeMillis() + 1000000)
                                    nas = 0;
                                else if (nas < System.currentTimeMillis() - 86400000 || nas < 0)
                                    nas = 0;
                            }
                        } catch (Exception ex) {
                            Globals.log(ex);
                        }

                        // The next slot is written before the ad shows, so repeated tab changes
                        // during the ad cannot trigger another one.
                        if (Globals.InterstitialAdMob != null && (System.currentTimeMillis() > nas)) {
                            FileUtilities.writeToCacheFile(activity, "nas", Globals.encrypt(String.valueOf(System.currentTimeMillis() + 900000)));
                            // Media sound is muted during the ad and unmuted when it is dismissed
                            // or fails to show.
                            MuteSound(activity);
                            // A shown interstitial cannot be shown again, so both outcomes below
                            // load a fresh one.
                            Globals.InterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    try {
                                        UnMuteSound(activity);
                                        loadAdMobReady(activity);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    // A failure to show is handled as a dismissal, so the stream
                                    // is not left muted.
                                    onAdDismissedFullScreenContent();
                                }
                            });
                            Globals.InterstitialAdMob.show(activity);
                        } else if (nas < System.currentTimeMillis() + 300000) {
                            GUIContentHelper.showRateTheApp(activity);
                        }
                    }
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Unmutes the music stream; it pairs with MuteSound around an interstitial.
     */
    public static void UnMuteSound(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Mutes only the music stream; other streams are untouched.
     */
    public static void MuteSound(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
