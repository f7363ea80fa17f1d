package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-match notification toggles, stored as JSON maps (match id -> flag) in the default preferences.
 * League and international maps hold exclusions (true = muted, false = explicitly favoured);
 * cup and Euro maps hold inclusions (true = favoured, false = muted). Game type "1" is the league,
 * "2" the cup, "international" international matches and any other type (5-8, 20, 21) the European cups.
 */
public class NotificationFavorites {
    private static final String KEY_LIGA = "NOTIFY_LIGA_EXCLUDED_MATCHES";
    private static final String KEY_CUP = "NOTIFY_CUP_INCLUDED_MATCHES";
    private static final String KEY_EURO = "NOTIFY_EURO_INCLUDED_MATCHES";
    private static final String KEY_INTERNATIONAL = "NOTIFY_INTERNATIONAL_EXCLUDED_MATCHES";

    public static Map<String, Boolean> LigaExcludedMatches = null;
    public static Map<String, Boolean> CupIncludedMatches = null;
    public static Map<String, Boolean> EuroIncludedMatches = null;
    public static Map<String, Boolean> InternationalExcludedMatches = null;

    /**
     * Replaces all four maps. A missing or unreadable entry becomes an empty map.
     */
    public static synchronized void loadNotificationFavorites(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        LigaExcludedMatches = readMap(sp, KEY_LIGA);
        CupIncludedMatches = readMap(sp, KEY_CUP);
        EuroIncludedMatches = readMap(sp, KEY_EURO);
        InternationalExcludedMatches = readMap(sp, KEY_INTERNATIONAL);
    }

    private static Map<String, Boolean> readMap(SharedPreferences sp, String key) {
        try {
            // The "{}" default gives an empty map for a key never saved. A stored "null" makes
            // Gson return null, which also ends in an empty map.
            Map<String, Boolean> map = new Gson().fromJson(sp.getString(key, "{}"), new TypeToken<HashMap<String, Boolean>>() {}.getType());
            if (map != null)
                return map;
        } catch (Exception e) {
            Globals.log(e);
        }
        return new HashMap<>();
    }

    /**
     * apply writes in the background. The in-memory maps are already up to date.
     */
    private static synchronized void saveNotificationFavorites(Context context) {
        Gson gson = new Gson();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_LIGA, gson.toJson(LigaExcludedMatches))
                .putString(KEY_CUP, gson.toJson(CupIncludedMatches))
                .putString(KEY_EURO, gson.toJson(EuroIncludedMatches))
                .putString(KEY_INTERNATIONAL, gson.toJson(InternationalExcludedMatches))
                .apply();
    }

    /**
     * Must match getMap: null, empty and "1" pick the league map and "international" its own, and
     * both read their values directly.
     */
    private static boolean isExclusionMap(String gameType) {
        return gameType == null || gameType.isEmpty() || gameType.equals("1") || gameType.equals("international");
    }

    private static Map<String, Boolean> getMap(String gameType) {
        if (gameType == null || gameType.isEmpty() || gameType.equals("1"))
            return LigaExcludedMatches;
        if (gameType.equals("2"))
            return CupIncludedMatches;
        if (gameType.equals("international"))
            return InternationalExcludedMatches;
        return EuroIncludedMatches;
    }

    /**
     * True when the match is not marked as a favourite (the unchecked icon), false when it is.
     * packageId is the page the match is shown on; the map is chosen by the match's game type.
     */
    public static boolean getValueFromKey(int packageId, String matchId, String gameType) {
        // Until the maps are loaded, every match reads as not a favourite.
        if (LigaExcludedMatches == null || CupIncludedMatches == null || EuroIncludedMatches == null || InternationalExcludedMatches == null)
            return true;
        Map<String, Boolean> map = getMap(gameType);
        Boolean value = map.get(matchId);
        if (value == null)
            return true;
        // Example: a cup match stored true reads false (favourite), while a league match stored
        // true reads true (muted).
        return isExclusionMap(gameType) ? value : !value;
    }

    /** Flips the favourite mark of one match and stores it; returns the new getValueFromKey result. */
    static boolean toggle(Context context, int packageId, String matchId, String gameType) {
        if (LigaExcludedMatches == null || CupIncludedMatches == null || EuroIncludedMatches == null || InternationalExcludedMatches == null)
            loadNotificationFavorites(context);
        // Example: an unmarked league match reads true, so put stores true != true = false, and
        // the method returns false.
        boolean notFavorite = getValueFromKey(packageId, matchId, gameType);
        // Becoming a favourite stores false in an exclusion map and true in an inclusion map.
        getMap(gameType).put(matchId, isExclusionMap(gameType) != notFavorite);
        saveNotificationFavorites(context);
        return !notFavorite;
    }

    /** Team id -> true for the teams chosen on the favourite teams screen (all active teams until chosen). */
    public static Map<String, Boolean> getFavoriteTeamsFromSettings(Context context) {
        Map<String, Boolean> result = new HashMap<>();
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // MY_FAVORITE falls back to ACTIVE_TEAMS, then to empty text.
            String[] teams = FavoriteTeamsActivity.parseStoredValue(sp.getString("MY_FAVORITE", sp.getString("ACTIVE_TEAMS", "")));
            if (teams != null) {
                for (String team : teams) {
                    if (team != null && !team.isEmpty())
                        result.put(team, true);
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return result;
    }
}
