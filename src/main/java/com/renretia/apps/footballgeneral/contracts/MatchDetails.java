package com.renretia.apps.footballgeneral.contracts;

import java.util.ArrayList;

/**
 * The details of one match (service "140").
 */
public class MatchDetails {
    public String idTeamHome;
    public String idTeamAway;
    /** Score home and away, empty before kick-off. */
    public String scoreHome;
    public String scoreAway;
    public boolean hasStats;
    public boolean lineupConfirmed;
    /** Ids of the tables the match belongs to, separated by ';'. */
    public String groupTournamentIds;
    public ArrayList<LiveMatchInfoExtra> liveMatchInfoExtras;
    /** Key of the native ad shown with the events, -1 for none; not part of the online data. */
    public transient Long potentialNativeAdKey = -1L;

    public String getIdTeamHome() {
        return idTeamHome;
    }

    public String getIdTeamAway() {
        return idTeamAway;
    }

    /** "2 - 1", or "-" before kick-off. */
    public String getScore() {
        // If either side is missing the match counts as not started, e.g. "2" and "" give "-".
        if (scoreHome == null || scoreHome.isEmpty() || scoreAway == null || scoreAway.isEmpty())
            return "-";
        return scoreHome + " - " + scoreAway;
    }

    public boolean hasStats() {
        return hasStats;
    }

    public boolean isLineupConfirmed() {
        return lineupConfirmed;
    }

    public boolean hasGroups() {
        // null and "" both mean no groups. The ids are found by splitting getGroupTournamentIds on
        // ";".
        return groupTournamentIds != null && !groupTournamentIds.isEmpty();
    }

    public String getGroupTournamentIds() {
        return groupTournamentIds;
    }

    public ArrayList<LiveMatchInfoExtra> getLiveMatchInfoExtras() {
        // May be null when the data has no events.
        return liveMatchInfoExtras;
    }
}
