package com.renretia.apps.footballgeneral.contracts;

/**
 * One player of the "lineup" call: name, shirt number, team (1 home, 2 away), position on the
 * pitch in percent (x from left to right as drawn, y from the team's own goal line to halfway)
 * and whether he starts on the bench.
 */
public class LineupPlayer {
    /**
     * n and no start as "". t, x and y start as 0 and s as false.
     */
    public String n = "";
    public String no = "";
    public int t;
    public int x;
    public int y;
    public boolean s;
}
