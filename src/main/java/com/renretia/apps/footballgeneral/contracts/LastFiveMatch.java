/*
 * Turns a Live row into display text when it is built. Team names are looked up through Team,
 * which reads the teams cache. Empty scores become "-". The tournament name comes from the game
 * type, with the round name appended when there is one. If any step throws, later fields keep
 * their defaults: null, or "" for the tournament name.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.Team;

/**
 * A played or coming match as shown in the standings popups, made from a live row.
 */
public class LastFiveMatch {
    private String matchStart;
    private String tournamentName = "";
    private String teamLogoHome;
    private String teamLogoAway;
    private String teamNameHome;
    private String teamNameAway;
    private String scoreHome;
    private String scoreAway;

    public LastFiveMatch(Context context, Live live) {
        try {
            matchStart = live.k;
            teamLogoHome = live.r;
            teamLogoAway = live.s;
            teamNameHome = Team.getTeamLongNameNew(context, live.b);
            teamNameAway = Team.getTeamLongNameNew(context, live.c);
            // A null or empty score, as before kick-off, shows as "-".
            scoreHome = (live.f == null || live.f.isEmpty()) ? "-" : live.f;
            scoreAway = (live.g == null || live.g.isEmpty()) ? "-" : live.g;
            String gameType = live.getGameType();
            // Type "1" is the league and "2" the cup. Any other non-empty type, such as "6", is
            // shown as the European tournament. An empty type leaves the name empty.
            if (gameType.equals("1"))
                tournamentName = context.getString(R.string.app_name);
            else if (gameType.equals("2"))
                tournamentName = context.getString(R.string.txtCupMM);
            else if (!gameType.isEmpty())
                tournamentName = context.getString(R.string.txtUefa);
            // For example, type "2" with round "1/4" gives the cup name followed by ", " and the
            // quarter-final text.
            String round = Live.getRoundName(context, live.q);
            if (!round.isEmpty())
                tournamentName += ", " + round;
        } catch (Exception ex) {
            // The object is still created. Fields set before the failure keep their values.
            Globals.log(ex);
        }
    }

    public String getMatchStart() {
        return matchStart;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getTeamLogoHome() {
        return teamLogoHome;
    }

    public String getTeamLogoAway() {
        return teamLogoAway;
    }

    public String getTeamNameHome() {
        return teamNameHome;
    }

    public String getTeamNameAway() {
        return teamNameAway;
    }

    public String getScoreHome() {
        return scoreHome;
    }

    public String getScoreAway() {
        return scoreAway;
    }
}
