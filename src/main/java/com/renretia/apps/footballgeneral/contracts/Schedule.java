package com.renretia.apps.footballgeneral.contracts;

import com.renretia.apps.footballgeneral.Globals;

/**
 * One league match of the schedule. The field names are the keys of the online data; times are
 * UTC "yyyy-MM-dd HH:mm:ss".
 */
public class Schedule {
    /** Round number. */
    public String a;
    /** Match id; "0" marks a placeholder. */
    public String b;
    /** Score home and away, empty before kick-off. */
    public String c;
    public String d;
    /** Match status, as Live.l. */
    public String e;
    /** Kick-off time. */
    public String f;
    /** Half-time score home and away. */
    public String g;
    public String h;
    /** TV channel ids. */
    public String i;
    public String n;
    /** Home and away team id. */
    public String j;
    public String k;
    /** Team logo guids home and away. */
    public String l;
    public String m;

    public String getB() {
        return b;
    }

    public String getF() {
        return f;
    }

    public String getI() {
        return i;
    }

    /**
     * The second TV channel id lives in n, next to i for the first.
     */
    public String getTV2() {
        return n;
    }

    public String getJ() {
        return j;
    }

    public String getK() {
        return k;
    }

    public String getTeamLogoGuid1() {
        return l;
    }

    public String getTeamLogoGuid2() {
        return m;
    }

    /**
     * Only status "6" counts as finished; a null status is not finished.
     */
    public boolean isFinished() {
        return "6".equals(e);
    }

    /**
     * The round number, or -1 when it is not a number.
     */
    public int getRoundAsInt() {
        try {
            return Integer.parseInt(a);
        } catch (Exception ex) {
            // Logged on every failed parse, including a null round, so callers never see an
            // exception.
            Globals.log(ex);
            return -1;
        }
    }

    public String getHalfTimeAndLiveScoreHome() {
        // A null status is passed on as "". Home uses c and g; the away method below uses d and h.
        return Live.getHalfTimeAndLiveScore(c, g, e == null ? "" : e);
    }

    public String getHalfTimeAndLiveScoreAway() {
        return Live.getHalfTimeAndLiveScore(d, h, e == null ? "" : e);
    }
}
