package com.renretia.apps.footballgeneral.contracts;

import java.util.List;

/**
 * A standings table together with the matches of that group.
 */
public class GroupStandingWithNameAndLive {
    /**
     * Either the table or its matches may be null when they are absent from the data.
     */
    public GroupStanding a;
    public List<Live> b;

    public GroupStanding getGroupStanding() {
        return a;
    }

    public List<Live> getLives() {
        return b;
    }
}
