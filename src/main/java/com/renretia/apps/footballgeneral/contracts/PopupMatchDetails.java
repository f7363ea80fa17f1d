/*
 * Collects what the match details sheet needs from one of two row types. The constructor reads the
 * id, team ids, score, time, finished flag and two TV ids from the live row when one is given, and
 * from the schedule row otherwise, then looks up both long team names. The TV ids stay private and
 * are read through getTV1 and getTV2, which turn a missing or "-1" id into "".
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.Team;

/**
 * What the match details sheet shows before its own download: taken from a live row or, when
 * live is null, from a schedule row.
 */
public class PopupMatchDetails {
    public String idSchedule;
    /** The list the match was opened from, as used by the favourites; -1 for none. */
    public int packageId;
    public String gameType;
    public String teamIdHome;
    public String teamIdAway;
    public String teamNameHome;
    public String teamNameAway;
    public String score;
    public String matchTime;
    public boolean isFinished;
    private String tv1;
    private String tv2;

    /**
     * Live wins when both rows are given. Any exception, such as both rows being null, is logged
     * and leaves the fields not yet set at their defaults, e.g. null team names.
     */
    public PopupMatchDetails(Context context, int packageId, Live live, Schedule schedule) {
        this.packageId = packageId;
        try {
            if (live != null) {
                idSchedule = live.j;
                gameType = live.getGameType();
                teamIdHome = live.b;
                teamIdAway = live.c;
                score = getScore(live.f, live.g);
                matchTime = live.k;
                isFinished = live.isFinished();
                tv1 = live.h;
                tv2 = live.i;
            } else {
                idSchedule = schedule.b;
                // Schedule rows always get game type "1".
                gameType = "1";
                teamIdHome = schedule.j;
                teamIdAway = schedule.k;
                score = getScore(schedule.c, schedule.d);
                matchTime = schedule.f;
                isFinished = schedule.isFinished();
                tv1 = schedule.i;
                tv2 = schedule.n;
            }
            if (matchTime == null)
                matchTime = "";
            teamNameHome = Team.getTeamLongNameNew(context, teamIdHome);
            teamNameAway = Team.getTeamLongNameNew(context, teamIdAway);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Joins the two values, e.g. "2" and "1" give "2 - 1"; a null or empty side on either team
     * gives "-".
     */
    private static String getScore(String home, String away) {
        if (home == null || home.isEmpty() || away == null || away.isEmpty())
            return "-";
        return home + " - " + away;
    }

    /** The first TV channel id, "" for none. */
    public String getTV1() {
        return getTv(tv1);
    }

    public String getTV2() {
        return getTv(tv2);
    }

    private static String getTv(String tv) {
        return (tv == null || tv.equals("-1")) ? "" : tv;
    }
}
