/*
 * Builds a preference screen from an XML resource, then adds rows in code to two of its
 * categories: a favorite-teams entry, store rating and developer-page links, an optional social
 * page link, either an ad-consent screen or a privacy page, and a version summary. The
 * shared-preference listener is registered in onResume and removed in onPause, so theme changes
 * are acted on only while the screen is in front. A theme change refreshes the theme summary,
 * stores the setting through ThemeHelper and relaunches this activity so the new theme takes
 * effect.
 */
package com.renretia.apps.footballgeneral;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Extra key, set to true on the intent that opens AdConsentActivity from this screen.
     */
    public static final String FROM_OLD_SETTINGS = "FROM_OLD_SETTINGS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One try wraps all setup. A failure at any step, such as a key missing from the XML that
        // makes findPreference return null, is logged, and every row after it is left out.
        try {

            addPreferencesFromResource(R.layout.new_preferences);
            ThemeHelper.setThemeOnActivity(this);
            setSummaryForTheme();
            getListView().setBackgroundColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.theme4));
            // Fetched once and reused for the rating link's package name and for the version
            // summary.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            PreferenceCategory catLiveMulti = (PreferenceCategory) findPreference("settings_category_os");
            PreferenceCategory catRate = (PreferenceCategory) findPreference("pref_group_diverse");

            Preference prefLiveMulti = new Preference(this);
            prefLiveMulti.setTitle(getText(R.string.txtPrefLiveMultiTit));
            prefLiveMulti.setSummary(getText(R.string.txtPrefLiveMultiSum));
            Intent iFavoriteTeams = new Intent(this, FavoriteTeamsActivity.class);
            prefLiveMulti.setIntent(iFavoriteTeams);
            catLiveMulti.addPreference(prefLiveMulti);

            Preference prefRate = new Preference(this);
            prefRate.setTitle(getText(R.string.rta_dialog_title));
            prefRate.setSummary(getText(R.string.rta_dialog_message));
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The store link uses the package name read at run time rather than a fixed id.
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pInfo.packageName));
            prefRate.setIntent(i);
            catRate.addPreference(prefRate);

            Preference prefMoreApps = new Preference(this);
            prefMoreApps.setTitle(getText(R.string.more_apps_title));
            prefMoreApps.setSummary(getText(R.string.more_apps_summary));
            Intent iMoreApps = new Intent(Intent.ACTION_VIEW);
            iMoreApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            prefMoreApps.setIntent(iMoreApps);
            catRate.addPreference(prefMoreApps);

            // The social row is added only when Globals.Facebook is non-empty; that value is
            // appended to both the app and the web page URL.
            if (!Globals.Facebook.equals("")) {
                Preference prefFacebook = new Preference(this);
                prefFacebook.setTitle(getText(R.string.facebookTitle));
                prefFacebook.setSummary(getText(R.string.facebookSum));
                try {
                    // getPackageInfo throws when the named package is not installed, which sends
                    // control to the catch and the web URL instead of the app deep link.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent iFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Globals.Facebook));
                    prefFacebook.setIntent(iFacebook);
                } catch (Exception e) {
                    try {
                        Intent iFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + Globals.Facebook));
                        prefFacebook.setIntent(iFacebook);
                    } catch (Exception f) { }
                }
                catRate.addPreference(prefFacebook);
            }

            // Both branches add a row with the same title and summary; only the target differs:
            // the in-app consent screen when consent is still to be asked, otherwise an external
            // privacy page.
            if(shouldAskForAdConsent()) {

                Preference prefAdConsent = new Preference(this);
                prefAdConsent.setTitle(getText(R.string.cookie_lort_privacy));
                prefAdConsent.setSummary(getText(R.string.cookie_lort_link));
                Intent iAdConsent = new Intent(this, AdConsentActivity.class);
                iAdConsent.putExtra(FROM_OLD_SETTINGS, true);
                prefAdConsent.setIntent(iAdConsent);
                catRate.addPreference(prefAdConsent);
            }
            else {

                Preference prefPrivacy = new Preference(this);
                prefPrivacy.setTitle(getText(R.string.cookie_lort_privacy));
                prefPrivacy.setSummary(getText(R.string.cookie_lort_link));
                Intent iPrivacy = new Intent(Intent.ACTION_VIEW);
                // The query carries the pro flag as true or false and the current locale's
                // language code, e.g. ip=false&l=de.
                iPrivacy.setData(Uri.parse("https://vendor.example/policies/footballandroid.aspx?ip=" + Globals.IsPro + "&l=" + getResources().getConfiguration().locale.getLanguage()));
                prefPrivacy.setIntent(iPrivacy);
                catRate.addPreference(prefPrivacy);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    String packageName = getPackageName();
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    catLiveMulti.setIntent(intent);
                } catch (Exception e) {
                }
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Preference prefAppVersion = findPreference("settings_version");
            int test_whichDimens = getResources().getInteger(R.integer.test_whichDimens);
            // Example: versionName 2.1, versionCode 45, a 420 dpi screen and an integer resource
            // of 3 give "2.1.45 (420 dpi) - 3".
            prefAppVersion.setSummary(pInfo.versionName + "." + pInfo.versionCode + " (" + metrics.densityDpi + " dpi) - " + test_whichDimens);
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    protected void onResume() {

        try {
            super.onResume();
            // Registered here and unregistered in onPause, so onSharedPreferenceChanged fires only
            // while this screen is resumed; the two calls must stay paired.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }
        catch (Exception e) {
            Globals.log(e);
        }

        // Set up a listener whenever a key changes
    }

    @Override
    protected void onPause() {

        try {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        try {

            // Only the theme key is handled; changes to any other key are ignored here.
            if (key.equals(ThemeHelper.THEME_KEY)) {
                setSummaryForTheme();
                // Falls back to THEME_LIGHT when the key has no stored string.
                ThemeHelper.setThemeSettings(this, sharedPreferences.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT));

                // CLEAR_TOP is used without SINGLE_TOP, so the running Settings instance is
                // finished and a new one is created, whose onCreate applies the newly stored
                // theme.
                Intent i = new Intent(getApplicationContext(), Settings.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Returns false for pro users, and false when online settings exist and say not to ask.
     * Otherwise it returns true unless the consent library reports NOT_REQUIRED, so an UNKNOWN
     * status still counts as needing consent. Any exception yields false.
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

    /**
     * Shows the display name of the stored theme value as the summary of the theme list row.
     */
    private void setSummaryForTheme() {

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            ListPreference themePref = (ListPreference) findPreference(ThemeHelper.THEME_KEY);
            // findIndexOfValue returns -1 when the stored value is not among the entry values; in
            // that case the summary is left as it was.
            int index = themePref.findIndexOfValue(prefs.getString(themePref.getKey(), ThemeHelper.THEME_LIGHT));
            if (index >= 0) {
                themePref.setSummary(themePref.getEntries()[index]);
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }

    }
}
