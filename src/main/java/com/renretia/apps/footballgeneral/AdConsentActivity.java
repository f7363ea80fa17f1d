package com.renretia.apps.footballgeneral;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for ad consent through the consent platform. A refusal leads to IncomeExplainActivity;
 * otherwise the screen closes with RESULT_OK, or restarts the app when opened from the legacy
 * settings (nobody there waits for a result).
 */
public class AdConsentActivity extends BaseActivity {
    /**
     * Kept in a field so loadForm and onFormDismissed read the state that requestConsentInfoUpdate
     * refreshed.
     */
    private ConsentInformation _consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_ad_consent);

            _consentInformation = UserMessagingPlatform.getConsentInformation(this);
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            // On success the form is loaded; on failure the screen closes through close(false),
            // which still answers RESULT_OK and never restarts the app.
            _consentInformation.requestConsentInfoUpdate(this, params, this::loadForm, formError -> {
                Globals.log("Consent info not updated: " + formError.getMessage());
                close(false);
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void loadForm() {
        try {
            // With no form to show there is nothing to ask, so the caller gets RESULT_OK at once.
            if (!_consentInformation.isConsentFormAvailable()) {
                close(false);
                return;
            }
            UserMessagingPlatform.loadConsentForm(this,
                    consentForm -> consentForm.show(this, formError -> onFormDismissed()),
                    formError -> {
                        Globals.log("Consent form not loaded: " + formError.getMessage());
                        close(false);
                    });
        } catch (Exception ex) {
            Globals.log(ex);
            close(false);
        }
    }

    private void onFormDismissed() {
        try {
            // TCF purpose 1 (store and read on the device) refused: no ads can be served.
            String purposes = PreferenceManager.getDefaultSharedPreferences(this).getString("IABTCF_PurposeConsents", "");
            // Either check alone is enough to send the user to the explain screen. An empty string
            // passes the purpose test.
            if (!_consentInformation.canRequestAds() || purposes.startsWith("0")) {
                // Alone in its task, so leaving the explain screen leaves the app.
                startActivity(new Intent(this, IncomeExplainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // The main screen sets up ads only on RESULT_OK, so a refusal leaves them off.
                setResult(RESULT_CANCELED);
                finish();
            } else {
                close(true);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void close(boolean consentGiven) {
        try {
            // Only a given consent opened from the legacy settings restarts the app; close(false)
            // never does.
            if (consentGiven && getIntent().getBooleanExtra(Settings.FROM_OLD_SETTINGS, false))
                GUIContentHelper.restartApp(this);
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
