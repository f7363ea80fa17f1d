/*
 * List of Standings with a linear search by each entry's getF value.
 */
package com.renretia.apps.englandone.free;

import com.renretia.apps.footballgeneral.contracts.Standings;

import java.util.ArrayList;

public class ScoreboardArrayList extends ArrayList<Standings> {

    public Standings getFromTeamId(String teamId){
        for(int i = 0; i< this.size(); i++){
            if(this.get(i).getF().equals(teamId))  return this.get(i);
        }
        // Reached only when no entry matched, so callers must handle null.
        return null;
    }
}
