// Stand-in for Google Mobile Ads (AdMob, not served here): the error a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** What every load of this stand-in ends with: nothing to show. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }

    @Override
    public String toString() {
        // The SDK's toString gives a JSON text instead.
        return "LoadAdError(" + getCode() + ", " + getMessage() + ")";
    }
}
