package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Theme values (R.string.theme0..theme4) and their styles: 0 light, 1 dark, 2 follow the system,
 * 3 light 2, 4 dark 2. Any unknown value is the light theme.
 */
public class ThemeHelper {
    public static final String THEME_KEY = "PREF_THEME";
    public static final String THEME_LIGHT = "0";

    /**
     * theme0, an empty value and any unknown value fall through to the light styles. themeValue
     * must not be null.
     */
    private static int getStyle(Context context, String themeValue, boolean withActionBar) {
        if (themeValue.equals(context.getString(R.string.theme1)))
            return withActionBar ? R.style.AppTheme_Dark : R.style.AppTheme_Dark_NoActionBar;
        if (themeValue.equals(context.getString(R.string.theme2)))
            return withActionBar ? R.style.AppTheme_Auto : R.style.AppTheme_Auto_NoActionBar;
        if (themeValue.equals(context.getString(R.string.theme3)))
            return withActionBar ? R.style.AppTheme_Light2 : R.style.AppTheme_Light2_NoActionBar;
        if (themeValue.equals(context.getString(R.string.theme4)))
            return withActionBar ? R.style.AppTheme_Dark2 : R.style.AppTheme_Dark2_NoActionBar;
        return withActionBar ? R.style.AppTheme_Light : R.style.AppTheme_Light_NoActionBar;
    }

    /** Applies the chosen theme; an activity whose manifest theme has no action bar keeps none. */
    public static void setThemeOnActivity(Activity activity) {
        try {
            String themeValue = PreferenceManager.getDefaultSharedPreferences(activity).getString(THEME_KEY, THEME_LIGHT);
            // windowActionBar is read from the activity's current theme before switching, so a
            // no-action-bar activity gets the NoActionBar variant. A missing attribute counts as
            // true.
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.windowActionBar});
            boolean withActionBar = a.getBoolean(0, true);
            // A TypedArray must be recycled once read.
            a.recycle();
            // setTheme only affects views inflated afterwards, so this has to run before the
            // activity sets its content.
            activity.setTheme(getStyle(activity, themeValue, withActionBar));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /** Sets the app's night mode for a theme value: dark themes night, the auto theme follows the system. */
    public static void setThemeSettings(Context context, String themeValue) {
        try {
            // theme0, theme3 and unknown values keep night mode off.
            int mode = AppCompatDelegate.MODE_NIGHT_NO;
            if (themeValue.equals(context.getString(R.string.theme1)) || themeValue.equals(context.getString(R.string.theme4)))
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            else if (themeValue.equals(context.getString(R.string.theme2)))
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            // The mode applies to the whole app and may recreate running AppCompat activities.
            AppCompatDelegate.setDefaultNightMode(mode);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
