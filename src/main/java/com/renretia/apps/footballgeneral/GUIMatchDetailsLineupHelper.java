package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.LineupPlayer;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the lineups of a match ("lineup" call) in the background. A confirmed lineup is drawn on a
 * pitch (home in the top half, away in the bottom half) with the bench listed below; otherwise
 * both squads are shown as a plain list. The match events mark goals, cards and substitutions.
 */
public class GUIMatchDetailsLineupHelper {
    /** Match ids whose lineup is currently shown on the pitch (green background). */
    public static final Set<String> LineupsReady = new HashSet<>();

    /**
     * isRefresh: a failed refresh keeps the lineup already shown; a failed first load shows the
     * "no info" row so the tab is not left empty.
     */
    public void downloadLineup(Activity activity, Downloader downloader, String idSchedule,
                               LinearLayout llPopupLive, LinearLayout llLineupContent,
                               String teamNameHome, String teamNameAway, ProgressBar pbLineup, View btnRefresh,
                               int pitchWidth, List<LiveMatchInfoExtra> events, boolean isLineupConfirmed,
                               View btnPopupLiveGoals, View btnPopupLiveStats, View btnPopupLiveGroup,
                               boolean isRefresh) {
        try {
            btnRefresh.setVisibility(View.GONE);
            pbLineup.setVisibility(View.VISIBLE);
            GUIMatchDetailsStatsHelper.setButtonsEnabled(false, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveGroup);

            // Carries the downloaded text from the worker thread to the handler.
            TextView content = new TextView(activity);
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        btnRefresh.setVisibility(View.VISIBLE);
                        pbLineup.setVisibility(View.GONE);
                        GUIMatchDetailsStatsHelper.setButtonsEnabled(true, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveGroup);

                        if (msg.what == 0 || !isRefresh) {
                            String json = msg.what == 0 ? content.getText().toString() : "";
                            // The container's own width wins once it is laid out (it may be narrower).
                            int width = llPopupLive.getWidth() > 0 ? Math.min(llPopupLive.getWidth(), pitchWidth) : pitchWidth;
                            boolean onPitch = fillLineup(activity, json, llLineupContent, teamNameHome, teamNameAway,
                                    width - llPopupLive.getPaddingLeft() - llPopupLive.getPaddingRight(),
                                    events, isLineupConfirmed);
                            if (onPitch) {
                                LineupsReady.add(idSchedule);
                                llPopupLive.setBackgroundResource(R.drawable.rounded_soccer_fiels_green);
                            } else {
                                LineupsReady.remove(idSchedule);
                                llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);
                            }
                            llPopupLive.removeAllViews();
                            llPopupLive.addView(llLineupContent);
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
                        content.setText(downloader.getFromServer(activity, "lineup", "&idl=" + idSchedule));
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

    /** Returns true when the lineup was drawn on the pitch. */
    private boolean fillLineup(Activity activity, String json, LinearLayout llLineup, String teamNameHome, String teamNameAway,
                               int width, List<LiveMatchInfoExtra> events, boolean isLineupConfirmed) {
        llLineup.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();
        ArrayList<LineupPlayer> players = null;
        try {
            players = new Gson().fromJson(json, new TypeToken<ArrayList<LineupPlayer>>() {
            }.getType());
        } catch (Exception e) {
            Globals.log(e);
        }
        if (players == null || players.isEmpty()) {
            llLineup.addView(inflater.inflate(R.layout.popup_no_info, llLineup, false));
            return false;
        }

        LinearLayout llList = llLineup;
        boolean onPitch = isLineupConfirmed && width > 0;
        if (onPitch) {
            llLineup.addView(drawPitch(activity, inflater, players, teamNameHome, teamNameAway, width, events));
            // The bench goes into a light box below the pitch.
            llList = new LinearLayout(activity);
            llList.setOrientation(LinearLayout.VERTICAL);
            llList.setBackgroundResource(R.drawable.rounded_list_background);
            int m = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            llList.setPadding(m, m, m, m);
            GUIGeneralHelper.addSpacer(activity, llLineup, m);
            llLineup.addView(llList);
        } else {
            addHeader(inflater, llList, activity.getString(R.string.ui_lineup_not_confirmed), false);
        }

        for (int team = 1; team <= 2; team++) {
            addHeader(inflater, llList, GUIGeneralHelper.trimParenthesesFromTeamName(team == 1 ? teamNameHome : teamNameAway), true);
            // Pitch mode lists only the bench; list mode lists starters, then the bench.
            for (int bench = onPitch ? 1 : 0; bench <= 1; bench++) {
                if (bench == 1)
                    addHeader(inflater, llList, activity.getString(R.string.ui_lineup_substitutes), false);
                for (LineupPlayer p : players) {
                    if (p.t != team || p.s != (bench == 1))
                        continue;
                    View row = inflater.inflate(R.layout.lineup_list_row, llList, false);
                    ((TextView) row.findViewById(R.id.tvLineupNumber)).setText(p.no);
                    ((TextView) row.findViewById(R.id.tvLineupName)).setText(p.n);
                    addEventIcons(activity, row.findViewById(R.id.llLineupEvents), p, events);
                    llList.addView(row);
                }
            }
        }
        return onPitch;
    }

    private void addHeader(LayoutInflater inflater, LinearLayout ll, String text, boolean isTeam) {
        TextView tv = (TextView) inflater.inflate(R.layout.lineup_header, ll, false);
        tv.setText(text);
        if (!isTeam)
            tv.setAlpha(0.7f);
        ll.addView(tv);
    }

    /**
     * Starters are placed by their x/y percentages: home from the top goal line down to halfway,
     * away from the bottom goal line up to halfway.
     */
    private View drawPitch(Activity activity, LayoutInflater inflater, List<LineupPlayer> players,
                           String teamNameHome, String teamNameAway, int width, List<LiveMatchInfoExtra> events) {
        FrameLayout pitch = new FrameLayout(activity);
        int height = width * 3 / 2;
        pitch.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        float density = activity.getResources().getDisplayMetrics().density;
        int cellW = width / 5;
        int cellH = (int) (56 * density);

        addPitchLabel(activity, pitch, teamNameHome, android.view.Gravity.TOP | android.view.Gravity.START);
        addPitchLabel(activity, pitch, teamNameAway, android.view.Gravity.BOTTOM | android.view.Gravity.START);

        for (LineupPlayer p : players) {
            if (p.s)
                continue;
            View v = inflater.inflate(R.layout.lineup_player, pitch, false);
            TextView tvNumber = v.findViewById(R.id.tvLineupNumber);
            tvNumber.setText(p.no);
            tvNumber.setBackgroundResource(p.t == 1 ? R.drawable.lineup_shirt_home : R.drawable.lineup_shirt_away);
            tvNumber.setTextColor(p.t == 1 ? Color.DKGRAY : Color.WHITE);
            ((TextView) v.findViewById(R.id.tvLineupName)).setText(shortName(p.n));
            addEventIcons(activity, v.findViewById(R.id.llLineupEvents), p, events);

            int centerX = width * clamp(p.x) / 100;
            int fromGoal = (height / 2) * clamp(p.y) / 100;
            int centerY = p.t == 1 ? fromGoal : height - fromGoal;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellW, cellH);
            lp.leftMargin = Math.max(0, Math.min(width - cellW, centerX - cellW / 2));
            lp.topMargin = Math.max(0, Math.min(height - cellH, centerY - cellH / 2));
            pitch.addView(v, lp);
        }
        return pitch;
    }

    private int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    private void addPitchLabel(Activity activity, FrameLayout pitch, String text, int gravity) {
        TextView tv = new TextView(activity);
        tv.setText(GUIGeneralHelper.trimParenthesesFromTeamName(text));
        tv.setTextColor(Color.WHITE);
        tv.setAlpha(0.7f);
        tv.setTextSize(11);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        pitch.addView(tv, lp);
    }

    /** "Firstname Lastname" becomes "Lastname" so names fit on the pitch. */
    private String shortName(String name) {
        String n = name.trim();
        int i = n.lastIndexOf(' ');
        return i > 0 ? n.substring(i + 1) : n;
    }

    /** Adds one small icon per event of this player (matched by team and name). */
    private void addEventIcons(Activity activity, LinearLayout llEvents, LineupPlayer p, List<LiveMatchInfoExtra> events) {
        if (events == null || llEvents == null)
            return;
        int size = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (LiveMatchInfoExtra e : events) {
            try {
                if (!String.valueOf(p.t).equals(e.getEventBelongTo()) || !p.n.equals(e.getPlayerName()))
                    continue;
                Drawable d = getEventDrawable(activity, e.getIdEventType());
                if (d == null)
                    continue;
                ImageView iv = new ImageView(activity);
                iv.setImageDrawable(d);
                llEvents.addView(iv, new LinearLayout.LayoutParams(size, size));
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }
    }

    /** Same icons as the live list; VAR checks and missed penalties get none here. */
    private Drawable getEventDrawable(Activity activity, String type) {
        Drawable d;
        switch (type) {
            case "14":
                return ContextCompat.getDrawable(activity, R.drawable.card_yellow_new);
            case "15":
                return ContextCompat.getDrawable(activity, R.drawable.card_yellow_second_new);
            case "16":
                return ContextCompat.getDrawable(activity, R.drawable.card_red_new);
            case "32":
                d = ContextCompat.getDrawable(activity, R.drawable.subs_in_new).mutate();
                d.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                return d;
            case "20":
                d = ContextCompat.getDrawable(activity, R.drawable.subs_out_new).mutate();
                d.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                return d;
            case "9":
            case "11":
            case "33":
                return null;
            default:
                return ContextCompat.getDrawable(activity, R.drawable.ic_soccer_ball);
        }
    }
}
