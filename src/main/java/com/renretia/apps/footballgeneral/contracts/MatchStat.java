package com.renretia.apps.footballgeneral.contracts;

/**
 * One statistic of a match from the "stats" call: name, home value, away value
 * (e.g. {"n":"Shots","h":"12","a":"7"}; values may end in "%").
 */
public class MatchStat {
    public String n = "";
    public String h = "";
    public String a = "";

    /** The numeric part of a value, 0 when it has none. */
    public static float toNumber(String value) {
        try {
            // Every "%" and surrounding blank is dropped, so " 65% " gives 65. Null or non-numeric
            // text falls into the catch and gives 0.
            return Float.parseFloat(value.replace("%", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
