/*
 * At process start, copies the device's locale date and time formats into Globals. It sets the
 * 24-hour flag and the short date pattern, widened to two-digit day and month with a four-digit
 * year for the listed forms. It also sets the long date pattern with year letters removed, and the
 * time pattern. A pattern is assigned only when the formatter is a SimpleDateFormat; otherwise the
 * field keeps whatever value it had.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.app.Application;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

public class MyApplication extends Application {
    public Activity activityMain;

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Follows the user's system 12/24-hour setting, not only the locale.
            Globals.Is24HourFormat = DateFormat.is24HourFormat(this);
            java.text.DateFormat df = DateFormat.getDateFormat(this);
            if (df instanceof SimpleDateFormat) {
                Globals.MyLocaleDatePatternShort = ((SimpleDateFormat) df).toPattern();
                // The unmodified pattern is saved so that forms matching none of the cases below
                // get their original spacing back.
                String pattern = Globals.MyLocaleDatePatternShort;

                // Spaces are removed before matching, so patterns like "d. MM. y" match the short
                // forms below; a pattern that matches none is kept as the locale gives it.
                Globals.MyLocaleDatePatternShort = Globals.MyLocaleDatePatternShort.replace(" ", "");
                // For example, "dd.MM.yy" becomes "dd.MM.yyyy", and "M/d/yy" becomes "MM/dd/yyyy".
                if (Globals.MyLocaleDatePatternShort.equals("M/d/yyyy"))
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("M/d/y"))
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("M/d/yy"))
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("d.MM.y"))
                    Globals.MyLocaleDatePatternShort = "dd.MM.yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("dd/MM/yy"))
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("y.MM.dd."))
                    Globals.MyLocaleDatePatternShort = "yyyy.MM.dd";
                else if (Globals.MyLocaleDatePatternShort.equals("d/M/yy"))
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("dd.MM.yy"))
                    Globals.MyLocaleDatePatternShort = "dd.MM.yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("d/M/y"))
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                else
                    Globals.MyLocaleDatePatternShort = pattern;
            }

            df = DateFormat.getLongDateFormat(this);
            if (df instanceof SimpleDateFormat)
                Globals.MyLocaleDatePatternLong = ((SimpleDateFormat) df).toPattern();
            // Every 'y' is removed, including any inside quoted text. For example, "EEEE, MMMM d,
            // y" becomes "EEEE, MMMM d, " with a trailing separator. If the long pattern is null
            // here, replace throws and the catch skips reading the time pattern.
            Globals.MyLocaleDatePatternLong = Globals.MyLocaleDatePatternLong.replace("y", "");
            // Covers the pattern "d MMMM y 'г'." after its year has been removed, which leaves two
            // spaces, and turns it into "d MMMM, ".
            Globals.MyLocaleDatePatternLong = Globals.MyLocaleDatePatternLong.replace("d MMMM  'г'.", "d MMMM, ");

            df = DateFormat.getTimeFormat(this);
            if (df instanceof SimpleDateFormat)
                Globals.MyLocaleTimePattern = ((SimpleDateFormat) df).toPattern();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
