package com.renretia.apps.footballgeneral.contracts;

/**
 * One row of the top scorer list. The field names are the keys of the online data.
 */
public class Topscorer {
    /** Player name. */
    public String a;
    /** Goals. */
    public String c;
    /** Player id. */
    public String d;
    /** Team id. */
    public String e;

    public String getA() {
        return a;
    }

    /**
     * The goal count stays text. Comparing it as a string orders "10" before "9".
     */
    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getE() {
        return e;
    }
}
