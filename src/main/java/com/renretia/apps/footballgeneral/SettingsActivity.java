/*
 * Shows a view-based settings screen whose rows call the onClick methods: favorite teams, theme,
 * font size, system notification settings, ad removal or subscription, consent, and store and
 * social links. onCreate applies the theme before inflating the layout, fills the version and
 * theme labels, and shows or hides rows based on Globals flags and the consent check. The font
 * slider and the theme dialog both write default shared preferences and then restart this
 * activity, so the new instance is built with the new values. onActivityResult passes the consent
 * and purchase outcomes on as this activity's own result.
 */
package com.renretia.apps.footballgeneral;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.slider.Slider;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // The theme is set before setContentView so that the inflated views are styled with
            // it.
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_settings);
            setupAppVersion();
            setupThemeName();
            removeAdMobChannel();

            // requireNonNull throws when there is no support action bar; the outer catch then
            // skips every step after this one.
            Objects.requireNonNull(getSupportActionBar()).hide();

            if(Globals.Facebook.equals("")) {
                findViewById(R.id.divFacebook).setVisibility(View.GONE);
                findViewById(R.id.llFacebook).setVisibility(View.GONE);
            }

            // Runtime notification permission exists only from Android 13 (TIRAMISU), so the
            // request is made only there, and on every creation of this screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = { Manifest.permission.POST_NOTIFICATIONS };
                ActivityCompat.requestPermissions(this, permissions, 0);
            }

            if(!shouldAskForAdConsent()){
                findViewById(R.id.llAdConsent).setVisibility(View.GONE);
                findViewById(R.id.llAdConsentDivider).setVisibility(View.GONE);
            }

            // Three outcomes. Pro with billing shows subscription management and hides remove-ads.
            // Not pro with billing shows remove-ads. Without billing both rows are hidden, whether
            // pro or not.
            if(Globals.InAppBillingAvailable && Globals.IsPro) {
                findViewById(R.id.llSubscription).setVisibility(View.VISIBLE);
                findViewById(R.id.llSubscriptionDivider).setVisibility(View.VISIBLE);
                findViewById(R.id.llRemoveAds).setVisibility(View.GONE);
                findViewById(R.id.dividerRemoveAds).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.llSubscription).setVisibility(View.GONE);
                findViewById(R.id.llSubscriptionDivider).setVisibility(View.GONE);

                if(Globals.InAppBillingAvailable) {
                    findViewById(R.id.llRemoveAds).setVisibility(View.VISIBLE);
                    findViewById(R.id.dividerRemoveAds).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.llRemoveAds).setVisibility(View.GONE);
                    findViewById(R.id.dividerRemoveAds).setVisibility(View.GONE);
                }
            }

            setupSliderFontSize();
        }
        catch (Exception ignore) {
        }
    }

    @Override
    protected void attachBaseContext (Context baseContext) {

        try {
            // The base context is replaced by the one ConfigurationHelper.adjustFontSize returns.
            // This runs once per instance, so a changed scale shows only after the activity is
            // created again, as the slider's restart does.
            super.attachBaseContext(ConfigurationHelper.adjustFontSize(baseContext));
        }
        catch (Exception ignore) {
        }
    }

    public void onClickClose(View v) {

        try {
            finish();
        }
        catch (Exception e) {
            Globals.log(e);
        }

    }

    /**
     * Maps the stored font scale to slider units and back, with slider = scale * 10 - 7 and scale
     * = slider / 10 + 0.7. A scale of 1.0 shows as 3, and a slider value of 5 stores 1.2.
     */
    private void setupSliderFontSize() {

        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            Slider sliderFontSize = findViewById(R.id.sliderFontSize);
            TextView tvFontSizeValue = findViewById(R.id.tvFontSizeValue);

            // The allowed scale from ConfigurationHelper is the default when MY_TEXT_SIZE has
            // never been stored.
            float defaultFontSize = ConfigurationHelper.getAllowedFontScale(this);
            float fontScale = sharedPreferences.getFloat(ConfigurationHelper.MY_TEXT_SIZE, defaultFontSize);
            float sliderValue = fontScale * 10 - 7;
            // The label shows the value truncated to an int, e.g. 3.0 shows as 3.
            tvFontSizeValue.setText(String.valueOf((int) sliderValue));
            sliderFontSize.setValue(sliderValue);

            sliderFontSize.addOnChangeListener((slider, value, fromUser) -> {
                // fromUser filters out value changes made in code, so only drags are written to
                // preferences.
                if (fromUser) {

                    try {
                        tvFontSizeValue.setText(String.valueOf((int) value));
                        float newFontScale = value / 10 + 0.7f;
                        // commit writes synchronously, so the new scale is stored before
                        // onStopTrackingTouch restarts the activity.
                        sharedPreferences.edit().putFloat(ConfigurationHelper.MY_TEXT_SIZE, newFontScale).commit();
                    }
                    catch (Exception ignore) {
                    }
                }
            });

            sliderFontSize.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {

                    // Restarts this activity when the finger lifts, with transitions turned off by
                    // overridePendingTransition(0, 0). The new instance goes through
                    // attachBaseContext with the stored scale. Restarting only on release avoids a
                    // recreation for every drag step.
                    try {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                    catch (Exception ignore) {
                    }
                }
            });

        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    private void removeAdMobChannel() {
        try {
            // Notification channels exist only from Android 8 (O), so the deletion is skipped
            // below it. The channel with this id is deleted on every creation of the screen.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String channelId = "offline_notification_channel";
                nm.deleteNotificationChannel(channelId);
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Builds the same label as the version row in Settings: versionName.versionCode, screen
     * density and an integer resource, e.g. "2.1.45 (420 dpi) - 3".
     */
    private void setupAppVersion() {

        try {
            TextView tvAppVersion = findViewById(R.id.txtAppVersion);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int test_whichDimens = getResources().getInteger(R.integer.test_whichDimens);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvAppVersion.setText(pInfo.versionName + "." + pInfo.versionCode + " (" + metrics.densityDpi + " dpi) - " + test_whichDimens);
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Maps the stored theme value to its display name; theme0, or any value that matches none of
     * the checks, keeps the light name.
     */
    private void setupThemeName() {

        try {

            TextView tvThemeName = findViewById(R.id.txtThemeName);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String themeValue = sp.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT);

            String themeName = getString(R.string.theme_name_light);
            if (themeValue.equals(getString(R.string.theme1)))
                themeName = getString(R.string.theme_name_dark);
            else if (themeValue.equals(getString(R.string.theme2)))
                themeName = getString(R.string.theme_name_auto);
            else if (themeValue.equals(getString(R.string.theme3)))
                themeName = getString(R.string.theme_name_light_2);
            else if (themeValue.equals(getString(R.string.theme4)))
                themeName = getString(R.string.theme_name_dark_2);

            tvThemeName.setText(themeName);
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickFavoriteTeams(View v) {

        try {
            Intent i = new Intent(getApplicationContext(), FavoriteTeamsActivity.class);
            // Started with request code 0, which onActivityResult does not act on.
            startActivityForResult(i, 0);
        }
        catch (Exception ignore) {
        }
    }

    public void onClickRemoveAds(View v) {

        try {
            Intent i = new Intent(this, PurchaseActivity.class);
            startActivityForResult(i, PurchaseActivity.REQUEST_CODE);
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Opens the system per-app notification settings, using the literal action and extra names
     * with this package as the target.
     */
    public void onClickNotificationsOS(View v) {

        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivity(intent);
        }
        catch (Exception e) {
            Globals.log(e);
        }

    }

    /**
     * Opens a single-choice dialog of theme names: five entries, including auto, from Android Q
     * on, and four below it.
     */
    public void onClickChooseTheme(View v) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.txtPrefGenThemeTit);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String themeValue = sp.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT);

            // The index follows the five-item list; below Android Q, with no auto entry, the
            // positions from 2 on are one less.
            int checkedItem = 0;
            // Stored values theme1 to theme4 map to positions 1 to 4 in the five-item list; theme0
            // or any other value leaves 0.
            if (themeValue.equals(getString(R.string.theme1)))
                checkedItem = 1;
            else if (themeValue.equals(getString(R.string.theme2)))
                checkedItem = 2;
            else if (themeValue.equals(getString(R.string.theme3)))
                checkedItem = 3;
            else if (themeValue.equals(getString(R.string.theme4)))
                checkedItem = 4;

            String[] themes = new String[] {
                    getString(R.string.theme_name_light),
                    getString(R.string.theme_name_dark),
                    getString(R.string.theme_name_light_2),
                    getString(R.string.theme_name_dark_2)
            };

            String[] themes2 = themes;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                themes2 = new String[] {
                        getString(R.string.theme_name_light),
                        getString(R.string.theme_name_dark),
                        getString(R.string.theme_name_auto),
                        getString(R.string.theme_name_light_2),
                        getString(R.string.theme_name_dark_2)
                };
            }

            boolean noAuto = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
            // Example below Q: a stored theme4 gives 4, which is decremented to 3, the dark 2
            // entry of the four-item list.
            if (noAuto && checkedItem > 2)
                checkedItem--;
            final int checked = checkedItem;
            builder.setSingleChoiceItems(themes2, checkedItem, (dialog, position) -> {
                try {
                    // Converts a list position back to a five-item index: below Q, tapping
                    // position 3 gives which 4 and stores theme4; from Q on, which equals the
                    // position.
                    int which = noAuto && position >= 2 ? position + 1 : position;

                    dialog.dismiss();
                    // position and checked are both list positions, so tapping the row that is
                    // already selected only dismisses the dialog.
                    if (position != checked) {
                        String def = getString(R.string.theme0);
                        if(which == 1)
                            def = getString(R.string.theme1);
                        else if(which == 2) {
                            def = getString(R.string.theme2);
                        }
                        else if(which == 3) {
                            def = getString(R.string.theme3);
                        }
                        else if(which == 4) {
                            def = getString(R.string.theme4);
                        }
                        // commit stores the value synchronously before setupThemeName reads it
                        // back and the activity is relaunched.
                        sp.edit().putString(ThemeHelper.THEME_KEY, def).commit();
                        setupThemeName();

                        // With CLEAR_TOP on the running instance, the current screen is finished
                        // and recreated, so onCreate applies the newly stored theme.
                        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }
                catch (Exception e) {
                    Globals.log(e);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                try {
                    dialogInterface.dismiss();
                }
                catch (Exception e) {
                    Globals.log(e);
                }
            });

            AlertDialog dlg = builder.create();
            dlg.show();
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickMoreApps(View v) {

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(i);
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The app deep link is tried only when the package checked by getPackageInfo is installed.
     * Otherwise getPackageInfo throws and the web page is opened; if that also fails, the failure
     * is ignored.
     */
    public void onClickFacebook(View v) {

        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent iFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Globals.Facebook));
            startActivity(iFacebook);
        } catch (Exception e) {
            try {
                Intent iFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + Globals.Facebook));
                startActivity(iFacebook);
            } catch (Exception f) { }
        }
    }

    /**
     * Refreshes consent information first. Only when a form is available is AdConsentActivity
     * started, with request code 10; onActivityResult then finishes this screen with result 10. An
     * update error is ignored and nothing opens.
     */
    public void onClickAdConsent(View v) {

        try {

            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
            SettingsActivity activity = this;
            final ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> {

                        try {

                            if (consentInformation.isConsentFormAvailable()) {
                                Intent intent = new Intent(activity, AdConsentActivity.class);
                                startActivityForResult(intent, 10, null);
                            }
                        }
                        catch(Exception ignore) {
                        }
                    },
                    e -> { }
            );
        }
        catch(Exception e) {
            Globals.log(e);
        }
    }

    public void onClickSubscription(View v) {

        try {
            // Opens the store's subscription management page for the in-app product id and this
            // package.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + getString(R.string.inAppProductId) + "&package=" + getPackageName()));
            startActivity(i);
        }
        catch(Exception e) {
            Globals.log(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            super.onActivityResult(requestCode, resultCode, data);

            // Request code 10 (consent) finishes with result 10 whatever the child returned. The
            // purchase request finishes with RESULT_CODE_FROM_SETTINGS_PURCHASE only on RESULT_OK.
            if(requestCode == 10) {
                setResult(10);
                finish();
            }

            if (requestCode == PurchaseActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                setResult(PurchaseActivity.RESULT_CODE_FROM_SETTINGS_PURCHASE);
                finish();
            }
        }
        catch(Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Same rule as in Settings: false for pro users and when online settings say not to ask,
     * otherwise true unless the status is NOT_REQUIRED; exceptions give false. In onCreate a false
     * result hides the consent row and its divider.
     */
    private boolean shouldAskForAdConsent() {

        try {
            if(Globals.IsPro) return false;
            if (Globals.getSettingsOnline(this) != null && (!Globals.getSettingsOnline(this).shouldAskForConsent()))
                return false;

            return UserMessagingPlatform.getConsentInformation(this).getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED;
        }
        catch(Exception e) {
            Globals.log(e);
        }
        return false;
    }

}
