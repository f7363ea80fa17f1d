// Stand-in for Google User Messaging Platform (UMP, not served here): the consent form is a plain AlertDialog
// with Agree / Refuse buttons; either answer sets the status OBTAINED and writes IABTCF_PurposeConsents.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app shows ads. Do you agree that we and our partners store and read information on your device to show and measure ads?")
                .setCancelable(false)
                .setPositiveButton("Agree", (d, w) -> answer(activity, true, listener))
                .setNegativeButton("Refuse", (d, w) -> answer(activity, false, listener))
                .show();
    }

    /**
     * Either answer stores only IABTCF_PurposeConsents and sets OBTAINED; the real SDK shows a
     * hosted form and also writes the TC string and other IABTCF keys.
     */
    private void answer(Activity activity, boolean agreed, OnConsentFormDismissedListener listener) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", agreed ? "1111111111" : "0000000000").commit();
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        listener.onConsentFormDismissed(null);
    }
}
