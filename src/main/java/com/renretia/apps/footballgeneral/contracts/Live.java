package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;

/**
 * One match row of the live lists (league, cup and European rounds). The field names are the keys
 * of the online data; times are UTC "yyyy-MM-dd HH:mm:ss".
 */
public class Live {
    /** Home and away team id. */
    public String b;
    public String c;
    /** Half-time score home and away, set once the first half is over. */
    public String d;
    public String e;
    /** Current score home and away, empty before kick-off. */
    public String f;
    public String g;
    /** TV channel ids. */
    public String h;
    public String i;
    /** Match id. */
    public String j;
    /** Kick-off time. */
    public String k;
    /** Match status: 1 coming, 4 postponed, 5 cancelled, 6 finished, 7 first half, 8 half time, 9 second half. */
    public String l;
    /** Start of the first and of the second half. */
    public String m;
    public String n;
    /** Game type: 1 league, 2 cup, 5/7 EL, 6/8 CL, 20/21 UECL. */
    public String o;
    /** Round code, e.g. "5", "1/4", "Final", "Q-2". */
    public String q;
    /** Team logo guids home and away. */
    public String r;
    public String s;
    /** "1" once the lineups are confirmed. */
    public String w;

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getJ() {
        return j;
    }

    public String getK() {
        return k;
    }

    public String getL() {
        // getL, getM, getN and getGameType return "" for a missing value so callers can call
        // equals directly.
        return l == null ? "" : l;
    }

    public String getM() {
        return m == null ? "" : m;
    }

    public String getN() {
        return n == null ? "" : n;
    }

    public String getGameType() {
        return o == null ? "" : o;
    }

    public String getTeamLogoGuid1() {
        return r;
    }

    public String getTeamLogoGuid2() {
        return s;
    }

    public boolean isFinished() {
        // Only status "6" counts as finished. Postponed and cancelled have their own checks.
        return getL().equals("6");
    }

    public boolean isPostponed() {
        return getL().equals("4");
    }

    public boolean isCancelled() {
        return getL().equals("5");
    }

    /**
     * The round as text followed by ", ", put in front of the match time; "" without a round.
     */
    public String getQ(Context context) {
        // For example, q "1/4" gives the quarter-final text followed by ", ".
        String round = getRoundName(context, q);
        return round.isEmpty() ? "" : round + ", ";
    }

    public String getHalfTimeAndLiveScoreHome() {
        return getHalfTimeAndLiveScore(f, d, getL());
    }

    public String getHalfTimeAndLiveScoreAway() {
        return getHalfTimeAndLiveScore(g, e, getL());
    }

    /**
     * "-" before the match, the score during the first half and the score with the half-time
     * score in brackets afterwards, e.g. "2 (1)".
     */
    static String getHalfTimeAndLiveScore(String score, String halfTime, String status) {
        // The score is checked first, so a half-time score without a current score still shows
        // "-".
        if (score == null || score.isEmpty())
            return "-";
        // During the first half (status "7") the half-time score is left out. For example, score
        // "2", half-time "1" and status "9" give "2 (1)". status must not be null.
        if (halfTime == null || halfTime.isEmpty() || status.equals("7"))
            return score;
        return score + " (" + halfTime + ")";
    }

    static String getRoundName(Context context, String round) {
        try {
            if (round == null || round.isEmpty())
                return "";
            // Qualification rounds recurse on the rest of the code, e.g. "Q-2" gives the
            // qualification text, then " ", then the round text and "2".
            if (round.startsWith("Q-"))
                return context.getString(R.string.spinnerRoundQualification) + " " + getRoundName(context, round.substring(2));
            switch (round) {
                case "Final":
                    return context.getString(R.string.spinnerFinal);
                case "1/2":
                    return context.getString(R.string.spinnerSemi);
                case "1/4":
                    return context.getString(R.string.spinnerQuarter);
                case "1/8":
                    return context.getString(R.string.spinnerEight);
            }
            // A plain number becomes the round text plus the number, e.g. "5". Any other code is
            // shown as it is.
            if (round.matches("\\d+"))
                return context.getString(R.string.spinnerRound) + " " + round;
            return round;
        } catch (Exception ex) {
            Globals.log(ex);
            // A failure gives "", so callers show no round.
            return "";
        }
    }
}
