/*
 * Draws a home-screen widget from the matches stored in the "live" cache file. The system's
 * onUpdate and the app's own performUpdate both end in update. update parses the file with Gson
 * and builds one row per match, up to MAX_ROWS, with both long team names and a score or kick-off
 * time. It shows the empty text when no row was built and makes a tap open the app's launch
 * screen. The same RemoteViews is applied to every given widget id.
 */
package com.renretia.apps.footballgeneral.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.contracts.Live;

import java.util.ArrayList;

/**
 * Home-screen widget listing the league matches of the "live" cache file; a tap opens the app.
 */
public class LiveWidget extends AppWidgetProvider {
    /**
     * Matches after the first eight in the file are not drawn.
     */
    private static final int MAX_ROWS = 8;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Redraws every placed widget from the current cache.
     */
    public static void performUpdate(Context context) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
            // Looks up every widget id placed for this provider, so a caller needs no ids of its
            // own.
            update(context, manager, manager.getAppWidgetIds(new ComponentName(context, LiveWidget.class)));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private static void update(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        try {
            // Nothing to draw on when no widget is placed.
            if (appWidgetIds == null || appWidgetIds.length == 0)
                return;
            ArrayList<Live> matches = new Gson().fromJson(FileUtilities.readFromCacheFile(context, "live"),
                    new TypeToken<ArrayList<Live>>() {
                    }.getType());
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_live);
            // The row container is emptied first, so only the rows added below appear.
            views.removeAllViews(R.id.llWidgetRows);
            int rows = 0;
            if (matches != null) {
                for (Live match : matches) {
                    if (rows >= MAX_ROWS)
                        break;
                    RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_live_row);
                    row.setTextViewText(R.id.tvWidgetHome, Team.getTeamLongNameNew(context, match.getB()));
                    row.setTextViewText(R.id.tvWidgetAway, Team.getTeamLongNameNew(context, match.getC()));
                    row.setTextViewText(R.id.tvWidgetScore, getScoreOrTime(context, match));
                    views.addView(R.id.llWidgetRows, row);
                    rows++;
                }
            }
            // A null or empty match list leaves rows at 0, which shows the empty text.
            views.setViewVisibility(R.id.tvWidgetEmpty, rows == 0 ? View.VISIBLE : View.GONE);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null)
                views.setOnClickPendingIntent(R.id.llWidgetRoot, PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
            manager.updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The score once the match has one, otherwise the local kick-off time.
     */
    private static String getScoreOrTime(Context context, Live match) {
        // A non-blank match.f decides. If it is set, the two score helpers are joined, e.g. "4 -
        // 2". Otherwise getK is converted from UTC to the phone's zone and formatted by the
        // device's 12- or 24-hour setting, e.g. "19:30" or "7:30 PM".
        if (match.f != null && !match.f.trim().isEmpty())
            return match.getHalfTimeAndLiveScoreHome() + " - " + match.getHalfTimeAndLiveScoreAway();
        return DateFormat.getTimeFormat(context).format(Globals.convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(match.getK()));
    }
}
