package com.renretia.apps.footballgeneral.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.renretia.apps.footballgeneral.Globals;

/** The user's font size (the settings slider 1..6 is scale * 10 - 7, i.e. 0.8..1.3). */
public class ConfigurationHelper {
    public static final String MY_TEXT_SIZE = "MY_TEXT_SIZE";
    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_SCALE = 1.3f;

    /** The context's font scale, rounded to a tenth and kept within the range the app allows. */
    public static float getAllowedFontScale(Context context) {
        float scale = context.getResources().getConfiguration().fontScale;
        // Rounds to one decimal: 1.17 becomes 1.2 and 0.94 becomes 0.9.
        scale = Math.round(scale * 10) / 10f;
        // Then clamped: a system scale of 2.0 gives 1.3, and 0.5 gives 0.8.
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
    }

    /** A context whose font scale is the one stored under MY_TEXT_SIZE (the allowed system scale by default). */
    public static Context adjustFontSize(Context baseContext) {
        try {
            float scale = PreferenceManager.getDefaultSharedPreferences(baseContext).getFloat(MY_TEXT_SIZE, getAllowedFontScale(baseContext));
            // Clamped again because the stored value may lie outside 0.8..1.3.
            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
            // Works on a copy, so the base context's configuration is left untouched.
            Configuration configuration = new Configuration(baseContext.getResources().getConfiguration());
            // When the scale already matches, no new context is created.
            if (configuration.fontScale == scale)
                return baseContext;
            configuration.fontScale = scale;
            return baseContext.createConfigurationContext(configuration);
        } catch (Exception e) {
            Globals.log(e);
        }
        // Any failure falls back to the unchanged base context.
        return baseContext;
    }
}
