package com.renretia.apps.footballgeneral;

import com.renretia.apps.footballgeneral.contracts.MatchDetails;

/**
 * Called on the UI thread with the match details each time a live download of the match
 * details sheet returns.
 */
public interface MatchDetailsListener {
    /**
     * Runs once per returned download, so it can run several times for one sheet.
     */
    void onMatchDetailsReceived(MatchDetails result);
}
