// Stand-in for Google User Messaging Platform (UMP, not served here): the consent status, kept in the
// SharedPreferences file "ump_stand_in". The user counts as in the EEA, so an info update makes consent REQUIRED
// until the form is answered (OBTAINED). The answer itself is the TCF key IABTCF_PurposeConsents in the default
// SharedPreferences ("1..." agreed, "0..." refused), as the real SDK writes it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        if (activity == null || params == null) {
            main.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(1, "Activity and parameters are required.")));
            return;
        }
        // Only UNKNOWN becomes REQUIRED, so an answer stays OBTAINED across updates; the SDK asks
        // its server on each update.
        if (getConsentStatus() == ConsentStatus.UNKNOWN)
            setConsentStatus(ConsentStatus.REQUIRED);
        main.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return prefs.getInt("consentStatus", ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("consentStatus", status).commit();
    }

    public boolean isConsentFormAvailable() {
        int status = getConsentStatus();
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }
}
