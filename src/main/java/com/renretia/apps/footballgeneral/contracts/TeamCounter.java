package com.renretia.apps.footballgeneral.contracts;

/**
 * A counter row. In the team list a is the team id and b its count of cards; in a team's popup
 * idTeam holds the player name and counter the player's count.
 */
public class TeamCounter {
    /**
     * a/b and idTeam/counter are separate pairs; a row fills the pair its list uses.
     */
    public String a;
    public String b;
    public String idTeam;
    public String counter;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getIdTeam() {
        return idTeam;
    }

    public String getCounter() {
        return counter;
    }
}
