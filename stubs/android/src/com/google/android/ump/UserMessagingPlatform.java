// Stand-in for Google User Messaging Platform (UMP, not served here): entry points (see ConsentInformation).
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation info = getConsentInformation(context);
        Handler main = new Handler(Looper.getMainLooper());
        // Availability here depends only on the stored status, unlike the real SDK, where the
        // consent info update's server answer decides it.
        if (info.isConsentFormAvailable())
            main.post(() -> onSuccess.onConsentFormLoadSuccess(new ConsentForm(info)));
        else
            main.post(() -> onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built.")));
    }
}
