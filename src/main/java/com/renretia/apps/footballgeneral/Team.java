/*
 * Looks up teams from the "teams" cache file. loadTeams parses the file with Gson into
 * Globals.NewTeamNames and records the active ids in shared preferences. Every team look-up here
 * reads its list through loadTeams. The file is read on every call but parsed only when its text
 * differs from the last successful parse. Logos are loaded through one Picasso instance that is
 * built when first needed.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One entry of the "teams" cache ({"id":"1","name":"...","active":true}) plus the team look-ups.
 */
public class Team {
    public String id;
    public String name;
    public boolean active;

    /**
     * Text of the last successful parse. Compared with the file so that unchanged content is not
     * parsed again, and used only inside the synchronized loadTeams.
     */
    private static String teamsRaw = null;
    private static Picasso picasso = null;

    /** Keeps Globals.NewTeamNames in step with the "teams" cache file and stores the active ids as ACTIVE_TEAMS. */
    static synchronized ArrayList<Team> loadTeams(Context context) {
        try {
            String data = FileUtilities.readFromCacheFile(context, "teams");
            if (data != null && !data.trim().isEmpty() && !data.equals(teamsRaw)) {
                ArrayList<Team> teams = new Gson().fromJson(data, new TypeToken<ArrayList<Team>>() {}.getType());
                if (teams != null) {
                    Globals.NewTeamNames = teams;
                    // Set only after a non-null parse. If the parse throws, the error is logged
                    // below, teamsRaw keeps its old value, and the same text is parsed again on
                    // the next call.
                    teamsRaw = data;
                    String ids = joinActiveIds(teams);
                    android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // Skipped when no team is active or the stored value already matches, so the
                    // preferences are not rewritten on every load.
                    if (!ids.isEmpty() && !ids.equals(sp.getString("ACTIVE_TEAMS", "")))
                        sp.edit().putString("ACTIVE_TEAMS", ids).apply();
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        // Returns the shared list itself, not a copy. An empty new list is returned while
        // Globals.NewTeamNames is null.
        return Globals.NewTeamNames == null ? new ArrayList<>() : Globals.NewTeamNames;
    }

    /**
     * Skips null entries, inactive teams and null ids, and puts separators only between ids. For
     * example, ids 1 (active), 3 (inactive) and 7 (active) give "1;7", and no active team gives
     * "".
     */
    private static String joinActiveIds(ArrayList<Team> teams) {
        StringBuilder sb = new StringBuilder();
        for (Team team : teams) {
            if (team != null && team.active && team.id != null) {
                if (sb.length() > 0)
                    sb.append(";");
                sb.append(team.id);
            }
        }
        return sb.toString();
    }

    /** The team's name, or "" when the id is unknown. */
    public static String getTeamLongNameNew(Context context, String teamId) {
        if (teamId == null)
            return "";
        for (Team team : loadTeams(context)) {
            if (team != null && teamId.equals(team.id))
                return team.name == null ? "" : team.name;
        }
        return "";
    }

    /** The ids of the active (league) teams, joined by ";". */
    public static String getActiveTeamIds(Context context) {
        return joinActiveIds(loadTeams(context));
    }

    public static Collection<String> getActiveTeamIdsAsCollection(Context context) {
        ArrayList<String> result = new ArrayList<>();
        for (Team team : loadTeams(context)) {
            if (team != null && team.active && team.id != null)
                result.add(team.id);
        }
        return result;
    }

    public static synchronized Picasso getPicasso(Context context) {
        // Built from the application context, so it does not keep the calling activity.
        // Synchronized so that two concurrent first calls still create only one instance.
        if (picasso == null)
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        return picasso;
    }

    /** Loads the logo with the given guid (or id) from the logo server into iv; an empty guid clears it. */
    public static void setTeamLogo(Context context, ImageView iv, String logoGuid) {
        try {
            if (iv == null)
                return;
            if (logoGuid == null || logoGuid.isEmpty()) {
                iv.setImageDrawable(null);
                return;
            }
            String url = Globals.serverUrl("http://fi.footballapp.example/teamlogodarktheme/") + logoGuid + ".png";
            getPicasso(context).load(url).into(iv);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Uses the team id unchanged as the logo key in the URL.
     */
    public static void setTeamLogoFromId(Context context, ImageView iv, String teamId) {
        setTeamLogo(context, iv, teamId);
    }
}
