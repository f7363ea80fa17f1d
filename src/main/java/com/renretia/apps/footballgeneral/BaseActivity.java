package com.renretia.apps.footballgeneral;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

/**
 * Base of the app's plain screens: applies the chosen font size to the base context. Subclasses
 * set the theme themselves with ThemeHelper.setThemeOnActivity before setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Runs before onCreate, so the adjusted font size applies to every resource the screen loads.
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        try {
            super.attachBaseContext(ConfigurationHelper.adjustFontSize(baseContext));
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
