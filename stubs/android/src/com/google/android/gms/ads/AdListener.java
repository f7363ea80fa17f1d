// Stand-in for Google Mobile Ads (AdMob, not served here): banner / native load events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}
