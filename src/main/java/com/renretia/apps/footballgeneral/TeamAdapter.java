/*
 * Fills one list row per match of the chosen team, reusing rows the list hands back. LastFiveMatch
 * supplies the display names, logo guids and tournament text. The match itself gives the time,
 * scores and status. Whether the chosen team plays at home decides which name is bold and from
 * which side a finished score is judged. Any exception while filling a row is logged, and the row
 * is returned as far as it was filled.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renretia.apps.footballgeneral.contracts.LastFiveMatch;
import com.renretia.apps.footballgeneral.contracts.TeamMatch;

import java.util.List;

/**
 * Rows of the team tab: one match of the chosen team (tournament, time, both teams with logos and
 * scores). The chosen team is shown in bold; a finished match shows its result for that team
 * (W/D/L), any other started or called-off match its status.
 */
public class TeamAdapter extends ArrayAdapter<TeamMatch> {
    private final Activity activity;
    private final int resource;
    private final String teamId;

    public TeamAdapter(Activity activity, int resource, List<TeamMatch> matches, String teamId) {
        super(activity, resource, matches);
        this.activity = activity;
        this.resource = resource;
        this.teamId = teamId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is filled again field by field, so every value and colour below has to be
        // set on each call.
        View row = convertView;
        try {
            if (row == null)
                row = activity.getLayoutInflater().inflate(resource, parent, false);
            TeamMatch match = getItem(position);
            // The TeamMatch is passed where a Live is expected, and names and tournament text come
            // from that wrapper.
            LastFiveMatch lfm = new LastFiveMatch(activity, match);

            ((TextView) row.findViewById(R.id.tvTournamentName)).setText(lfm.getTournamentName());
            ((TextView) row.findViewById(R.id.tvMatchTime)).setText(Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(match.getK())));

            TextView tvHome = row.findViewById(R.id.sch_team_home);
            TextView tvAway = row.findViewById(R.id.sch_team_away);
            tvHome.setText(lfm.getTeamNameHome());
            tvAway.setText(lfm.getTeamNameAway());
            // The chosen team counts as home only when its id equals the home id. Otherwise it is
            // treated as the away side when the scores are compared.
            boolean isHome = teamId.equals(match.getB());
            tvHome.setTypeface(null, isHome ? Typeface.BOLD : Typeface.NORMAL);
            tvAway.setTypeface(null, teamId.equals(match.getC()) ? Typeface.BOLD : Typeface.NORMAL);

            ((TextView) row.findViewById(R.id.sch_score_home)).setText(match.getHalfTimeAndLiveScoreHome());
            ((TextView) row.findViewById(R.id.sch_score_away)).setText(match.getHalfTimeAndLiveScoreAway());

            ImageView ivHome = row.findViewById(R.id.sch_team_home_icon);
            ImageView ivAway = row.findViewById(R.id.sch_team_away_icon);
            if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                Team.setTeamLogo(activity, ivHome, lfm.getTeamLogoHome());
                Team.setTeamLogo(activity, ivAway, lfm.getTeamLogoAway());
            } else {
                ivHome.setVisibility(View.GONE);
                ivAway.setVisibility(View.GONE);
            }

            TextView tvStatus = row.findViewById(R.id.statusText);
            // Reset to the accent colour first, so that a recycled row that showed a win or loss
            // does not keep its green or red.
            tvStatus.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
            if (match.isFinished()) {
                // Scores are passed as (own, other). As the home team, a match with f "2" and g
                // "1" compares 2 with 1 and shows won. As the away team, the same match compares 1
                // with 2 and shows lost.
                int result = compareScore(isHome ? match.f : match.g, isHome ? match.g : match.f);
                if (result > 0) {
                    tvStatus.setText(R.string.ui_team_result_won);
                    tvStatus.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                } else if (result < 0) {
                    tvStatus.setText(R.string.ui_team_result_lost);
                    tvStatus.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                } else {
                    tvStatus.setText(R.string.ui_team_result_draw);
                }
            } else if (match.getL().equals("1")) {
                // Coming matches show only their kick-off time.
                tvStatus.setText("");
            } else {
                // Any other status, such as postponed, cancelled or in play, gets its text from
                // GUIGeneralHelper.
                tvStatus.setText(GUIGeneralHelper.getStatusText(activity, match.getL()));
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return row;
    }

    /** Positive when own is higher, negative when lower, 0 on a draw or unreadable score. */
    private int compareScore(String own, String other) {
        try {
            // Spaces around each score are trimmed before parsing. A null score also throws and
            // falls into the catch.
            return Integer.compare(Integer.parseInt(own.trim()), Integer.parseInt(other.trim()));
        } catch (Exception e) {
            return 0;
        }
    }
}
