/*
 * Opens a bottom sheet for one standings row, filled with the table values at once while a worker
 * thread downloads the team's recent matches. The result goes back to the UI thread, where
 * fillLastFive parses it into match rows that open match details. A native ad is requested there
 * only if the sheet is still open. The ad key lives in a one-element array shared by that callback
 * and the dismiss listener, which destroys the ad when the sheet closes.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.LastFiveMatch;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Standings;

import java.util.ArrayList;

public class StandingsHelper {
    /**
     * Bottom sheet for a standings row: the team's table values at once, then its last five
     * matches ("standingpopup" call, a list of Live) downloaded off the UI thread. A match row
     * opens the match details.
     */
    public static void showStandingsPopupBS(Activity activity, Standings standing) {
        try {
            if (standing == null)
                return;
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated without a parent, because the dialog becomes its parent through
            // setContentView.
            final View view = inflater.inflate(R.layout.popup_standings_team, null);

            ImageView ivLogo = view.findViewById(R.id.ivStandingTeamLogo);
            if (Globals.getSettingsOnline(activity).showTeamLogos())
                Team.setTeamLogo(activity, ivLogo, standing.getTeamLogoGuid());
            else
                ivLogo.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tvStandingTeamName)).setText(Team.getTeamLongNameNew(activity, standing.f));

            LinearLayout llValues = view.findViewById(R.id.llStandingValues);
            // Value rows appear in the order they are added: position first, points last.
            addValue(inflater, llValues, standing.a, activity.getString(R.string.ui_standing_position));
            addValue(inflater, llValues, standing.c, activity.getString(R.string.ui_standing_played));
            addValue(inflater, llValues, standing.g, activity.getString(R.string.ui_standing_won));
            addValue(inflater, llValues, standing.h, activity.getString(R.string.ui_standing_draw));
            addValue(inflater, llValues, standing.i, activity.getString(R.string.ui_standing_lost));
            addValue(inflater, llValues, standing.getGoalsForAndAgainst(), activity.getString(R.string.ui_standing_goals));
            addValue(inflater, llValues, standing.e, activity.getString(R.string.ui_standing_points));

            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            dialog.setContentView(view);
            // Expanded at once, so the whole sheet shows without a drag.
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

            // A one-element array lets the lambdas write and read the key; it stays -1 until an ad
            // is requested, and destroy is skipped while it is -1.
            final Long[] nativeAdKey = {-1L};
            dialog.setOnDismissListener(d -> {
                try {
                    if (nativeAdKey[0] != -1L)
                        NativePopup.destroy(nativeAdKey[0]);
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
            dialog.show();

            new Thread() {
                @Override
                public void run() {
                    try {
                        // A failed download is logged and leaves an empty string, which
                        // fillLastFive shows as the no-info row.
                        String download = "";
                        try {
                            download = new Downloader().getFromServer(activity, "standingpopup", "&team=" + standing.f);
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                        // Copied into an effectively final local so the UI lambda can capture it.
                        String json = download;
                        activity.runOnUiThread(() -> {
                            try {
                                // The progress bar is hidden whatever the download returned.
                                view.findViewById(R.id.pbStandingPopup).setVisibility(View.GONE);
                                fillLastFive(activity, inflater, view.findViewById(R.id.llStandingLastFive), json);
                                // No ad is requested for a sheet dismissed during the download,
                                // because its dismiss listener has already run and would not
                                // destroy the ad.
                                if (!Globals.IsPro && dialog.isShowing())
                                    nativeAdKey[0] = NativePopup.addNativeAd(activity, view.findViewById(R.id.native_ad), false);
                            } catch (Exception e) {
                                Globals.log(e);
                            }
                        });
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private static void addValue(LayoutInflater inflater, LinearLayout ll, String value, String label) {
        View v = inflater.inflate(R.layout.popup_standings_value, ll, false);
        ((TextView) v.findViewById(R.id.tvStandingValue)).setText(value);
        ((TextView) v.findViewById(R.id.tvStandingLabel)).setText(label);
        ll.addView(v);
    }

    /**
     * Previous rows are cleared first; null, empty or unparsable JSON gives the single no-info
     * row.
     */
    private static void fillLastFive(Activity activity, LayoutInflater inflater, LinearLayout llLastFive, String json) {
        llLastFive.removeAllViews();
        ArrayList<Live> lives = null;
        try {
            lives = new Gson().fromJson(json, new TypeToken<ArrayList<Live>>() {
            }.getType());
        } catch (Exception e) {
            Globals.log(e);
        }
        if (lives == null || lives.isEmpty()) {
            llLastFive.addView(inflater.inflate(R.layout.popup_no_info, llLastFive, false));
            return;
        }
        // Read once for all rows instead of once per row.
        boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();
        for (int i = 0; i < lives.size(); i++) {
            Live live = lives.get(i);
            // The row texts come from LastFiveMatch's getters. The time text is the long
            // phone-zone format with its first letter upper-cased and a trailing space, and it is
            // just a space when parsing fails.
            LastFiveMatch match = new LastFiveMatch(activity, live);
            View row = inflater.inflate(R.layout.popup_standings_with_players_team_info_last_five_match, llLastFive, false);
            ((TextView) row.findViewById(R.id.tvMatchTime)).setText(Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(match.getMatchStart()) + " "));
            ((TextView) row.findViewById(R.id.tvTournamentName)).setText(match.getTournamentName());
            ImageView ivHome = row.findViewById(R.id.ivTeamLogoHome);
            ImageView ivAway = row.findViewById(R.id.ivTeamLogoAway);
            if (showLogos) {
                Team.setTeamLogo(activity, ivHome, match.getTeamLogoHome());
                Team.setTeamLogo(activity, ivAway, match.getTeamLogoAway());
            } else {
                ivHome.setVisibility(View.GONE);
                ivAway.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.tvTeamNameHome)).setText(match.getTeamNameHome());
            ((TextView) row.findViewById(R.id.tvTeamNameAway)).setText(match.getTeamNameAway());
            ((TextView) row.findViewById(R.id.tvScoreHome)).setText(match.getScoreHome());
            ((TextView) row.findViewById(R.id.tvScoreAway)).setText(match.getScoreAway());
            // The ripple background gives click feedback for the row's listener.
            row.setBackgroundResource(R.drawable.ripple_list_middle_accent);
            row.setOnClickListener(v -> {
                try {
                    // Each row captures its own Live, so a click opens that match's details.
                    new GUIMatchDetailsHelper().showMatchDetails(activity, new PopupMatchDetails(activity, -1, live, null));
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
            llLastFive.addView(row);
            // Dividers go only between rows, so five matches get four dividers.
            if (i < lives.size() - 1)
                GUIGeneralHelper.addDivider(inflater, llLastFive, activity);
        }
    }
}
