/*
 * Process-wide static state and helpers shared by the app's screens: public flags and locale
 * patterns that other code sets and reads, logging under one tag, and rewriting of the app's
 * server URLs from a system property. Online settings come from the "settings" cache file, and the
 * parsed object is reused until the file's text changes. Strings are reversibly turned into Base64
 * through a repeating-key XOR. Server match times are UTC in one fixed pattern and are shown here
 * in the phone's zone and locale patterns.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.renretia.apps.footballgeneral.contracts.SettingsOnline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Globals {
    private static final String TAG = "FootballGeneral";
    private static final String UTC_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * xor repeats this over the input, combining byte i with KEY[i % KEY.length].
     */
    private static final byte[] KEY = "r3nRet1a-nAs".getBytes(StandardCharsets.UTF_8);

    public static String AdMobInterstitialID = "ca-app-pub-3940256099942544/1033173712";
    public static InterstitialAd InterstitialAdMob = null;
    public static boolean IsPro = false;
    public static boolean InAppBillingAvailable = false;
    public static boolean BackFromRateDialog = false;
    public static boolean SetupBannerCalled = false;
    public static boolean SetupNativeAdsCalled = false;
    public static boolean PendingStandingsPullLiga = false;
    public static String Facebook = "";
    public static boolean UseCup = true;
    public static boolean UseEuro = true;
    public static boolean UseInternational = true;
    public static boolean UseExtendedTop = true;
    public static boolean HasSettingForPushLineup = true;
    public static boolean UseSubsAndLineupOnOldPopup = true;
    public static boolean Is24HourFormat = true;
    /**
     * These patterns are used by the conversion methods below; each conversion falls back to a
     * built-in pattern when its field is null.
     */
    public static String MyLocaleDatePatternShort = "dd.MM.yyyy";
    public static String MyLocaleDatePatternLong = "d MMMM";
    public static String MyLocaleTimePattern = "HH:mm";
    public static ArrayList<Team> NewTeamNames = null;

    /**
     * The last raw settings text and its parsed object; both are read and written only under the
     * Globals.class lock.
     */
    private static String settingsRaw = null;
    private static SettingsOnline settingsOnline = null;

    public static void log(String message) {
        // String.valueOf turns a null message into the text null instead of throwing.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * Points the app's .example hosts (football data and logos, TV logos, purchase verification)
     * at the football.server property when set.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("football.server");
        if (url == null || server == null || server.isEmpty())
            return url;
        // The regex takes the scheme and every host label up to a final label example, and matches
        // only when a path, query, fragment or the end follows. That prefix is swapped for the
        // property with its trailing slashes removed, so the URL's own path keeps a single leading
        // slash. URLs on other hosts come back unchanged.
        return url.replaceFirst("^https?://([A-Za-z0-9-]+\\.)+example(?=[/?#]|$)", server.replaceAll("/+$", ""));
    }

    /** Online settings from the "settings" cache file; null when missing or unreadable. */
    public static SettingsOnline getSettingsOnline(Context context) {
        try {
            String data = FileUtilities.readFromCacheFile(context, "settings");
            if (data == null || data.trim().isEmpty())
                return null;
            synchronized (Globals.class) {
                if (!data.equals(settingsRaw)) {
                    // settingsRaw is set only after a successful parse, so a text that fails to
                    // parse is tried again on the next call.
                    settingsOnline = new Gson().fromJson(data, SettingsOnline.class);
                    settingsRaw = data;
                }
                return settingsOnline;
            }
        } catch (Exception e) {
            log(e);
        }
        return null;
    }

    public static String encrypt(String text) {
        // XOR is its own inverse, so decrypt(encrypt(s)) gives s back; NO_WRAP keeps the Base64 on
        // one line.
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        return new String(xor(Base64.decode(text.trim(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        return out;
    }

    private static SimpleDateFormat utcFormat() {
        // A new formatter is made for each call, as SimpleDateFormat keeps parse state and is not
        // meant to be shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    /** Parses a server UTC time "yyyy-MM-dd HH:mm:ss" (a 'T' separator and trailing text are tolerated). */
    private static Date parseUtc(String utcTime) throws Exception {
        // DateFormat.parse(String) starts at the beginning and ignores text after the seconds
        // field, so trailing fractional seconds or a zone suffix do not fail; input shorter than
        // the pattern throws.
        return utcFormat().parse(utcTime.trim().replace('T', ' '));
    }

    public static Calendar convertStringToCalendar(String utcTime) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        try {
            // On a parse failure the calendar keeps the current time it was created with.
            calendar.setTime(parseUtc(utcTime));
        } catch (Exception e) {
            log(e);
        }
        return calendar;
    }

    public static Date convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(String utcTime) {
        try {
            return parseUtc(utcTime);
        } catch (Exception e) {
            log(e);
        }
        return new Date();
    }

    /** Weekday, day and month without year, then the time, in the phone's zone and locale patterns. */
    public static String convertUtcMatchTimeToPhoneTimeZone_Long(String utcTime) {
        try {
            // Example: the default pattern becomes EEEE d MMMM HH:mm; a pattern such as d. MMMM.
            // first loses its final dot and becomes EEEE d. MMMM. A pattern that already contains
            // an E is kept without a weekday prefix.
            String datePattern = MyLocaleDatePatternLong == null ? "d MMMM" : MyLocaleDatePatternLong.trim();
            while (datePattern.endsWith(",") || datePattern.endsWith("."))
                datePattern = datePattern.substring(0, datePattern.length() - 1).trim();
            if (!datePattern.contains("E"))
                datePattern = "EEEE " + datePattern;
            String timePattern = MyLocaleTimePattern == null ? "HH:mm" : MyLocaleTimePattern;
            SimpleDateFormat sdf = new SimpleDateFormat(datePattern + " " + timePattern, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(parseUtc(utcTime));
        } catch (Exception e) {
            log(e);
        }
        return "";
    }

    public static String convertUtcMatchDateToPhoneTimeZone_Short(String utcTime) {
        try {
            String pattern = MyLocaleDatePatternShort == null ? "dd.MM.yyyy" : MyLocaleDatePatternShort;
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(parseUtc(utcTime));
        } catch (Exception e) {
            log(e);
        }
        return "";
    }

    /** The current time in UTC as "yyyy-MM-dd HH:mm:ss". */
    public static String getUtcTimeAsShortString() {
        return utcFormat().format(new Date());
    }

    /** Seconds from the given UTC time until now (negative when it lies in the future). */
    public static long getTimeDiffInSeconds(String utcTime) {
        try {
            // Example: a time 90 seconds ago gives 90 and a time 90 seconds ahead gives -90;
            // unparsable input gives 0, the same as now.
            return (System.currentTimeMillis() - parseUtc(utcTime).getTime()) / 1000;
        } catch (Exception e) {
            log(e);
        }
        return 0;
    }

    public static long getTimeDiffInMinutes(String utcTime) {
        // Integer division truncates toward zero: 90 seconds give 1 minute and -90 seconds give
        // -1.
        return getTimeDiffInSeconds(utcTime) / 60;
    }

    /** The phone's current offset from UTC in minutes, e.g. "60" or "-300". */
    public static String getOffsetFromUTC() {
        // The offset is taken at the current instant, so daylight saving is included: an offset of
        // 3600000 ms gives 60.
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String firstCharToUpper(String text) {
        if (text == null || text.isEmpty())
            return text;
        // Only the first char is upper-cased, using the phone's locale; null and empty text are
        // returned as they are.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static boolean isDeviceRooted() {
        try {
            // Returns true on a build signed with test keys or when any of the listed su or
            // Superuser files exists; an exception during the checks gives false.
            if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
                return true;
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"};
            for (String path : paths) {
                if (new File(path).exists())
                    return true;
            }
        } catch (Exception e) {
            log(e);
        }
        return false;
    }
}
