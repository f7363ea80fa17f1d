package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    /** The typeface from assets/fonts/name, created once per process; null when it cannot be loaded. */
    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = fontCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                fontCache.put(name, typeface);
            } catch (Exception e) {
                Globals.log(e);
                return null;
            }
        }
        return typeface;
    }
}
