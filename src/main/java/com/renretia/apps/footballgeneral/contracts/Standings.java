package com.renretia.apps.footballgeneral.contracts;

/**
 * One row of a standings table. The field names are the keys of the online data.
 */
public class Standings {
    /** Position now and before the latest round. */
    public String a;
    /**
     * Position before the latest round; movement() compares it with a.
     */
    public String b;
    /** Matches played. */
    public String c;
    /** Goal difference. */
    public String d;
    /** Points. */
    public String e;
    /** Team id. */
    public String f;
    /** Won, drawn, lost. */
    public String g;
    public String h;
    public String i;
    /** Goals for and against. */
    public String j;
    public String k;
    /** Team logo guid. */
    public String l;
    /** Qualification code, "0" for none. */
    public String m;
    /** "1" while the team plays a match. */
    public String n;

    public String getF() {
        return f;
    }

    public String getIdTeam() {
        return f;
    }

    public String getTeamLogoGuid() {
        return l;
    }

    /** The goal difference with a plus sign when positive, e.g. "+3". */
    public String getD() {
        // Only values above zero get a sign. "0" and "-2" stay as they are, and null or
        // non-numeric text is returned unchanged.
        try {
            if (Integer.parseInt(d) > 0)
                return "+" + d;
        } catch (Exception ignored) {
        }
        return d;
    }

    public String getGoalsForAndAgainst() {
        // For example, j "15" and k "9" give "15:9". A missing part prints as "null".
        return j + ":" + k;
    }

    /** Moved up since the latest round. */
    public boolean isHigher() {
        return movement() > 0;
    }

    public boolean isLower() {
        return movement() < 0;
    }

    /** Playing now without having changed position. */
    public boolean isEvenLive() {
        return "1".equals(n) && movement() == 0;
    }

    /**
     * Previous minus current position: from 5 to 3 gives 2, so the team moved up. If either value
     * is unparsable, the result is 0, which reads as unchanged.
     */
    private int movement() {
        try {
            return Integer.parseInt(b) - Integer.parseInt(a);
        } catch (Exception ex) {
            return 0;
        }
    }
}
