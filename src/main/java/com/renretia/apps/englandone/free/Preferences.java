/*
 * Reads a boolean from the context's default shared preferences, returning defValue when the name
 * is absent.
 */
package com.renretia.apps.englandone.free;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {
    public boolean getBooleanPreference(Context context, String name, boolean defValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, defValue);
    }
}
