/*
 * Screen offering three choices: open PurchaseActivity to subscribe, restart the app, or close.
 * When PurchaseActivity returns RESULT_OK, it checks the cached purchase record, removes ads if
 * the record is valid, and restarts the app. The back button is disabled, so one of the three
 * buttons has to be used.
 */
package com.renretia.apps.footballgeneral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class IncomeExplainActivity extends BaseActivity {
    private RobotoTextView _btnSeeSubscriptionOptions;
    private RobotoTextView _btnViewPrivacyAgain;
    private RobotoTextView _btnRejectAndExit;

    /**
     * The theme is applied before setContentView so the layout inflates with it. findAllViews must
     * run before the setup methods because they use the fields it fills. An exception is only
     * logged, which can leave the screen partly wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_income_explain);
            findAllViews();
            setupSeeSubscriptionOptions();
            setupViewPrivacyAgain();
            setupRejectAndExit();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The request code must match the one passed to startActivityForResult in
            // setupSeeSubscriptionOptions.
            if (requestCode == PurchaseActivity.REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // validateAndRemoveAds acts only if the cached record is signed and unexpired;
                    // otherwise the app restarts without Pro.
                    new InAppPurchaseHelper(this).validateAndRemoveAds(this);
                    GUIContentHelper.restartApp(this);
                    finish();
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * The same PurchaseActivity.REQUEST_CODE is later matched in onActivityResult to recognise the
     * purchase result.
     */
    private void setupSeeSubscriptionOptions() {
        try {
            _btnSeeSubscriptionOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getApplicationContext(), PurchaseActivity.class);
                        startActivityForResult(i, PurchaseActivity.REQUEST_CODE);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Restarts the app and closes this screen, without opening the purchase flow.
     */
    private void setupViewPrivacyAgain() {
        try {
            final IncomeExplainActivity finalThis = this;
            _btnViewPrivacyAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GUIContentHelper.restartApp(finalThis);
                        finish();
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Closes only this activity.
     */
    private void setupRejectAndExit() {
        try {
            _btnRejectAndExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void findAllViews() {
        try {
            _btnSeeSubscriptionOptions = findViewById(R.id.btnSeeSubscriptionOptions);
            _btnViewPrivacyAgain = findViewById(R.id.btnViewPrivacyAgain);
            _btnRejectAndExit = findViewById(R.id.btnRejectAndExit);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * The empty override does not call super, so back presses are swallowed.
     */
    @Override
    public void onBackPressed() {
    }
}
