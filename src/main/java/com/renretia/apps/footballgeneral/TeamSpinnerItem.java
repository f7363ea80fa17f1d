package com.renretia.apps.footballgeneral;

/**
 * One entry of the team spinner: the team id, its long name and the logo guid (may be empty).
 */
public class TeamSpinnerItem {
    public String team_id;
    public String team_name;
    public String logo_id;

    public TeamSpinnerItem(String team_id, String team_name, String logo_id) {
        this.team_id = team_id;
        this.team_name = team_name;
        this.logo_id = logo_id;
    }

    /**
     * ArrayAdapter falls back to toString for item text, so this returns the name.
     */
    @Override
    public String toString() {
        return team_name;
    }
}
