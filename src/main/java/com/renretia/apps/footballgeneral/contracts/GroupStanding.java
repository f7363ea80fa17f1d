package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.R;

import java.util.ArrayList;

/**
 * A standings table: the league table or one group of a tournament.
 */
public class GroupStanding {
    /** Group name: "" for the league table, a letter for a tournament group. */
    public String a;
    /**
     * Stays null when the data has no rows.
     */
    public ArrayList<Standings> b;

    public ArrayList<Standings> getStandings() {
        return b;
    }

    /**
     * The league name for the league table, "Group X" for a one-letter group, else the name.
     */
    public String getGroupName(Context context) {
        // Both null and "" mean the league table.
        if (a == null || a.isEmpty())
            return context.getString(R.string.app_name);
        // Only a one-character name is formatted as a group, e.g. "A" goes through txtGroupName.
        // Longer names are shown as they are.
        if (a.length() == 1)
            return context.getString(R.string.txtGroupName, a);
        return a;
    }
}
