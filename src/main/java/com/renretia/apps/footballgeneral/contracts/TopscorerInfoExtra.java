package com.renretia.apps.footballgeneral.contracts;

/**
 * One goal of a player, shown in the top scorer popup.
 */
public class TopscorerInfoExtra {
    /** Kick-off of the match, UTC "yyyy-MM-dd HH:mm:ss". */
    public String matchStart;
    /** The event type of the goal, 8 for a penalty. */
    public int incidentType;
    public String idTeamHome;
    public String idTeamAway;

    public String getMatchStart() {
        return matchStart;
    }

    /**
     * An int, unlike the text fields beside it; compare with 8 to tell a penalty.
     */
    public int getIncidentType() {
        return incidentType;
    }

    public String getIdTeamHome() {
        return idTeamHome;
    }

    public String getIdTeamAway() {
        return idTeamAway;
    }
}
