/*
 * Downloads a match's statistics on a worker thread and turns them into a header with both teams
 * plus one row per statistic. getMatchStats hides the refresh button, shows the progress bar and
 * disables the three popup buttons, and a handler on the main looper undoes all three when the
 * worker reports back. Only a successful download reaches fillStats, whose filled layout then
 * replaces whatever llPopupLive held. The JSON reaches fillStats through a TextView that the
 * worker fills before it posts its message.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.MatchStat;

import java.util.ArrayList;

/**
 * Loads the statistics of a match ("stats" call) in the background and shows them as rows of
 * home value, name and away value with a bar comparing the two.
 */
public class GUIMatchDetailsStatsHelper {
    /**
     * Views are changed here before the worker starts, so the call belongs on the UI thread; an
     * exception during setup is logged and leaves the controls as far as they got.
     */
    public void getMatchStats(Activity activity, Downloader downloader, String idSchedule,
                              LinearLayout llPopupLive, LinearLayout llStatsContent,
                              String idTeamHome, String idTeamAway, ProgressBar pbLineup, View btnRefresh,
                              View btnPopupLiveGoals, View btnPopupLiveLineup, View btnPopupLiveGroup) {
        try {
            btnRefresh.setVisibility(View.GONE);
            pbLineup.setVisibility(View.VISIBLE);
            setButtonsEnabled(false, btnPopupLiveGoals, btnPopupLiveLineup, btnPopupLiveGroup);

            // Carries the downloaded text from the worker thread to the handler.
            TextView content = new TextView(activity);
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // sends the message.
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Controls are restored before the outcome check, so a failed download
                        // still re-enables the buttons and brings back the refresh button.
                        btnRefresh.setVisibility(View.VISIBLE);
                        pbLineup.setVisibility(View.GONE);
                        setButtonsEnabled(true, btnPopupLiveGoals, btnPopupLiveLineup, btnPopupLiveGroup);

                        // 1 means the download threw; the old content stays.
                        if (msg.what == 0) {
                            fillStats(activity, content.getText().toString(), llStatsContent, idTeamHome, idTeamAway);
                            // The stats layout is filled first and only then swapped in, so the
                            // popup is not left empty while the rows are built.
                            llPopupLive.removeAllViews();
                            llPopupLive.addView(llStatsContent);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            };
            new Thread() {
                @Override
                public void run() {
                    try {
                        // setText runs before sendEmptyMessage, so the handler reads the finished
                        // download; an exception from the download or from setText skips message 0
                        // and sends 1.
                        content.setText(downloader.getFromServer(activity, "stats", "&idl=" + idSchedule));
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Disabled buttons are also drawn at half opacity; enabling sets them back to full opacity.
     */
    static void setButtonsEnabled(boolean enabled, View... buttons) {
        for (View b : buttons) {
            b.setAlpha(enabled ? 1.0f : 0.5f);
            b.setEnabled(enabled);
        }
    }

    /** Empty or unreadable JSON shows the "no info" row. */
    private void fillStats(Activity activity, String json, LinearLayout llStats, String idTeamHome, String idTeamAway) {
        // Old rows are cleared first, so a refresh rebuilds the list instead of appending to it.
        llStats.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();
        ArrayList<MatchStat> stats = null;
        try {
            // Gson returns null for empty input, which like a parse error leaves stats null and
            // leads to the no-info row.
            stats = new Gson().fromJson(json, new TypeToken<ArrayList<MatchStat>>() {
            }.getType());
        } catch (Exception e) {
            Globals.log(e);
        }
        if (stats == null || stats.isEmpty()) {
            llStats.addView(inflater.inflate(R.layout.popup_no_info, llStats, false));
            return;
        }

        // Header with both teams' logos and names.
        View header = inflater.inflate(R.layout.match_stats_header, llStats, false);
        ((TextView) header.findViewById(R.id.tvStatsTeamHome)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(Team.getTeamLongNameNew(activity, idTeamHome)));
        ((TextView) header.findViewById(R.id.tvStatsTeamAway)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(Team.getTeamLongNameNew(activity, idTeamAway)));
        ImageView ivHome = header.findViewById(R.id.ivStatsTeamHome);
        ImageView ivAway = header.findViewById(R.id.ivStatsTeamAway);
        // With logos off the image views are removed from the layout rather than left blank.
        if (Globals.getSettingsOnline(activity).showTeamLogos()) {
            Team.setTeamLogoFromId(activity, ivHome, idTeamHome);
            Team.setTeamLogoFromId(activity, ivAway, idTeamAway);
        } else {
            ivHome.setVisibility(View.GONE);
            ivAway.setVisibility(View.GONE);
        }
        llStats.addView(header);

        // Resolved once from the theme and reused for every row.
        int colorLeader = GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent);
        for (MatchStat stat : stats) {
            View row = inflater.inflate(R.layout.match_stats_row, llStats, false);
            TextView tvHome = row.findViewById(R.id.tvStatHome);
            TextView tvAway = row.findViewById(R.id.tvStatAway);
            tvHome.setText(stat.h);
            tvAway.setText(stat.a);
            ((TextView) row.findViewById(R.id.tvStatName)).setText(stat.n);

            // Example: values 6 and 4 give a total of 10, bar weights 0.6 and 0.4, and the home
            // text in the accent colour; equal values colour neither side.
            float home = MatchStat.toNumber(stat.h);
            float away = MatchStat.toNumber(stat.a);
            // The bar halves are weighted by the values; 0 against 0 gives equal halves.
            float total = home + away;
            setWeight(row.findViewById(R.id.vStatBarHome), total > 0 ? home / total : 0.5f);
            setWeight(row.findViewById(R.id.vStatBarAway), total > 0 ? away / total : 0.5f);
            // The bigger value is drawn in the accent colour.
            if (home > away)
                tvHome.setTextColor(colorLeader);
            else if (away > home)
                tvAway.setTextColor(colorLeader);

            llStats.addView(row);
        }
    }

    /**
     * The cast requires the view's layout params to be LinearLayout.LayoutParams; setting them
     * back requests a new layout with the changed weight.
     */
    private void setWeight(View v, float weight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        lp.weight = weight;
        v.setLayoutParams(lp);
    }
}
