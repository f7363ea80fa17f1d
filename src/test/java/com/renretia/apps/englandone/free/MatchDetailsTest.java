/*
 * Checks the match details sheet, the dialog opened from live, schedule and team-page rows,
 * against the JSON the test server returns for the same match. The expected values are fetched
 * straight over HTTP by get (call 140 for details, plus the stats, lineup and teams calls) and
 * parsed with Gson. They are then compared with texts taken from the dialog's views by tagged,
 * texts and eventRows. The sheet helper polls until a dialog's progress bar is gone and its
 * content holds rows, and the checks that follow a click wait on it first.
 * eventRowsSuffixesFiltersAndAdPosition instead calls GUIMatchDetailsLiveHelper directly with a
 * Downloader that returns built JSON, so event rendering, filters and the ad slot are checked
 * without the server.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUIMatchDetailsLiveHelper;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.contracts.LineupPlayer;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;
import com.renretia.apps.footballgeneral.contracts.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {
    /**
     * Gson keeps no state between parses, so one instance serves every helper and test.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void matchRowsOpenTheSheetWithTheStandInsDataAndItsTabsWork() throws Exception {
        MainActivity a = TestApp.start().get();
        // setCurrentTab switches without a click, and idleUntil with a condition that never holds
        // simply runs the main looper for 500 ms so the tab can load.
        a.getTabHost().setCurrentTab(1);
        TestApp.idleUntil(() -> false, 500);
        // Every live row is opened in turn, and each sheet is checked against its own details
        // download.
        List<View> rows = tagged(a.findViewById(R.id.tlLive), Live.class::isInstance);
        List<String> statuses = new ArrayList<>();
        for (View row : rows) {
            Live live = (Live) row.getTag();
            statuses.add(live.l);
            row.findViewById(R.id.llContent).performClick();
            Dialog d = sheet(null);
            assertSheetShows(d, live.j);
            // Status "7" rows also get the tab checks, and status "1" rows with a non-empty h get
            // the button checks.
            if (live.l.equals("7"))
                playingMatchTabs(a, d, live.j);
            else if (live.l.equals("1") && !live.h.isEmpty())
                comingMatchButtons(a, d, live);
            // Each sheet is dismissed before the next row opens one, so sheet(null) and
            // getLatestDialog refer to the new sheet.
            d.dismiss();
        }
        // The data must include rows with statuses 6, 7 and 1, so the branches above had rows to
        // run on.
        assertTrue(statuses.contains("6") && statuses.contains("7") && statuses.contains("1"));

        a.getTabHost().setCurrentTab(2);
        TestApp.idleUntil(() -> false, 500);
        View scheduleRow = tagged(a.findViewById(R.id.tlSchedule), Schedule.class::isInstance).get(0);
        scheduleRow.findViewById(R.id.llContent).performClick();
        // Schedule field b is the match id whose details the sheet must show.
        assertSheetShows(sheet(null), ((Schedule) scheduleRow.getTag()).b);

        a.getTabHost().setCurrentTab(4);
        ListView lvTeam = a.findViewById(R.id.lvTeam);
        TestApp.idleUntil(() -> lvTeam.getAdapter() != null && lvTeam.getAdapter().getCount() > 0, 5000);
        // performItemClick with a null view calls the list's item click listener for position 0,
        // and the Live item there gives the expected id.
        lvTeam.performItemClick(null, 0, 0);
        assertSheetShows(sheet(null), ((Live) lvTeam.getItemAtPosition(0)).j);

        // Closing dismisses the sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupLiveClose).performClick();
        // The 300 ms of idling lets the dismissal finish before isShowing is read.
        TestApp.idleUntil(() -> false, 300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** With the server down, a refresh keeps the sheet's events and score. */
    @Test
    public void failedRefreshKeepsTheSheet() throws Exception {
        MainActivity a = TestApp.start().get();
        a.getTabHost().setCurrentTab(1);
        TestApp.idleUntil(() -> false, 500);
        // A status "6" row is used, and its sheet must list events.
        View row = tagged(a.findViewById(R.id.tlLive), t -> t instanceof Live && ((Live) t).l.equals("6")).get(0);
        row.findViewById(R.id.llContent).performClick();
        Dialog d = sheet(null);
        List<String> events = eventRows(d.findViewById(R.id.llPopupLive));
        String score = text(d, R.id.tvScore);
        assertFalse(events.isEmpty());
        String server = System.getProperty("football.server");
        // The property is restored in finally, so later tests keep the working server even if an
        // assertion here fails.
        System.setProperty("football.server", "http://127.0.0.1:9");
        try {
            d.findViewById(R.id.btnRefresh).performClick();
            View progress = d.findViewById(R.id.pb_lineup);
            // The progress bar shows during the refresh and must be GONE within ten seconds, so a
            // failed download still ends the busy state.
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertTrue(TestApp.idleUntil(() -> progress.getVisibility() == View.GONE, 10000));
        } finally {
            System.setProperty("football.server", server);
        }
        // Events and score must be unchanged: the failed refresh neither clears nor replaces what
        // was shown.
        assertEquals(events, eventRows(d.findViewById(R.id.llPopupLive)));
        assertEquals(score, text(d, R.id.tvScore));
    }

    private void assertSheetShows(Dialog d, String matchId) throws Exception {
        // The expected sheet is built from call 140: team ids are mapped to names through the
        // teams call, the score comes from getScore, and each event gives "minute side player",
        // where the side is home when eventBelongTo is "1" and away otherwise. Minute 23, side "2"
        // and player X give "23 away X".
        MatchDetails md = GSON.fromJson(get("140", "&idl=" + matchId), MatchDetails.class);
        Map<String, String> names = teamNames();
        assertEquals(names.get(md.idTeamHome), text(d, R.id.tvTeamNameHome));
        assertEquals(names.get(md.idTeamAway), text(d, R.id.tvTeamNameAway));
        assertEquals(md.getScore(), text(d, R.id.tvScore));
        List<String> expected = new ArrayList<>();
        for (LiveMatchInfoExtra e : md.liveMatchInfoExtras)
            expected.add(e.minute + (e.eventBelongTo.equals("1") ? " home " : " away ") + e.playerName);
        assertEquals(expected, eventRows(d.findViewById(R.id.llPopupLive)));
        // The no-information text must show exactly when the expected event list is empty.
        assertEquals(expected.isEmpty(), hasText(d.findViewById(R.id.llPopupLive), a -> a.equals(RuntimeEnvironment.getApplication().getString(R.string.txtNoInformation))));
    }

    private void playingMatchTabs(Activity a, Dialog d, String id) throws Exception {
        LinearLayout content = d.findViewById(R.id.llPopupLive);
        // sheet(d) waits on this same dialog rather than the newest one, since the tab buttons
        // reload its content in place.
        d.findViewById(R.id.btnPopupLiveStats).performClick();
        sheet(d);
        List<String> statNames = new ArrayList<>();
        for (Object stat : GSON.fromJson(get("stats", "&idl=" + id), List.class))
            statNames.add((String) ((Map<?, ?>) stat).get("n"));
        assertFalse(statNames.isEmpty());
        assertEquals(statNames, texts(content, R.id.tvStatName));
        // Refresh downloads the stats again: the rows marked stale here are drawn anew from the server's answer.
        for (View name : tagged(content, v -> false, R.id.tvStatName))
            ((TextView) name).setText("stale");
        d.findViewById(R.id.btnRefresh).performClick();
        sheet(d);
        assertEquals(statNames, texts(content, R.id.tvStatName));

        // Lineup: the starters on the pitch by surname, then each team's bench by full name.
        d.findViewById(R.id.btnPopupLiveLineup).performClick();
        sheet(d);
        LineupPlayer[] lineup = GSON.fromJson(get("lineup", "&idl=" + id), LineupPlayer[].class);
        assertTrue(lineup.length > 0);
        List<String> players = new ArrayList<>();
        // Players with s false are expected first, as number and surname, the part after the last
        // space of the trimmed name: "A B C" gives "C", and a name without a space is kept whole.
        // Then come players with s true, team 1 before team 2, as number and full name.
        for (LineupPlayer p : lineup)
            if (!p.s)
                players.add(p.no + " " + p.n.trim().substring(p.n.trim().lastIndexOf(' ') + 1));
        for (int team = 1; team <= 2; team++)
            for (LineupPlayer p : lineup)
                if (p.s && p.t == team)
                    players.add(p.no + " " + p.n);
        // Numbers and names are paired by index, so both lists must have the same length.
        List<String> numbers = texts(content, R.id.tvLineupNumber), names = texts(content, R.id.tvLineupName);
        assertEquals(numbers.size(), names.size());
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < numbers.size(); i++)
            drawn.add(numbers.get(i) + " " + names.get(i));
        assertEquals(players, drawn);

        d.findViewById(R.id.btnPopupLiveGroup).performClick();
        sheet(d);
        // The first standings row in the group tab opens the team dialog, recognised by
        // llStandingLastFive; its title must be the name mapped from the row's team id f.
        View teamRow = tagged(content, t -> t instanceof com.renretia.apps.footballgeneral.contracts.Standings).get(0);
        teamRow.performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.llStandingLastFive) != null, 3000);
        assertEquals(teamNames().get(((com.renretia.apps.footballgeneral.contracts.Standings) teamRow.getTag()).f),
                text(ShadowDialog.getLatestDialog(), R.id.tvStandingTeamName));
        ShadowDialog.getLatestDialog().dismiss();
        // The walk goes up from a match time text to the nearest ancestor with a click listener,
        // the view that opens a nested sheet.
        View matchRow = (View) tagged(content, v -> false, R.id.tvMatchTime).get(0);
        while (!matchRow.hasOnClickListeners())
            matchRow = (View) matchRow.getParent();
        matchRow.performClick();
        Dialog nested = sheet(null);
        // The nested match must open a new dialog, not d, showing the clicked row's home team
        // name.
        assertNotSame(d, nested);
        assertEquals(((TextView) matchRow.findViewById(R.id.tvTeamNameHome)).getText().toString(), text(nested, R.id.tvTeamNameHome));
        nested.dismiss();

        // Filter: hiding cards reloads the list without them and is kept for the next sheet.
        d.findViewById(R.id.btnPopupLiveGoals).performClick();
        // Cards are unchecked and the header option checked before applying, so both effects can
        // be asserted after the reload.
        d.findViewById(R.id.btnPopupLiveFilter).performClick();
        ((CheckBox) d.findViewById(R.id.cbFilterCards)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.cbFilterHeader)).setChecked(true);
        d.findViewById(R.id.btnApplyFilter).performClick();
        sheet(d);
        MatchDetails md = GSON.fromJson(get("140", "&idl=" + id), MatchDetails.class);
        List<String> noCards = new ArrayList<>();
        for (LiveMatchInfoExtra e : md.liveMatchInfoExtras)
            if (!e.idEventType.matches("14|15|16"))
                noCards.add(e.minute + (e.eventBelongTo.equals("1") ? " home " : " away ") + e.playerName);
        assertEquals(noCards, eventRows(content));
        // A visible llMatchScore shows that the header option took effect.
        assertEquals(View.VISIBLE, d.findViewById(R.id.llMatchScore).getVisibility());
        d.findViewById(R.id.btnPopupLiveFilter).performClick();
        // Reopening the filter must show cards still unchecked, so the choice was stored; cards
        // are then checked again and applied so that later sheets show them.
        assertFalse(((CheckBox) d.findViewById(R.id.cbFilterCards)).isChecked());
        ((CheckBox) d.findViewById(R.id.cbFilterCards)).setChecked(true);
        d.findViewById(R.id.btnApplyFilter).performClick();
        sheet(d);
    }

    private void comingMatchButtons(Activity a, Dialog d, Live live) {
        assertEquals(View.VISIBLE, d.findViewById(R.id.llTv1).getVisibility());
        d.findViewById(R.id.btnCalendar).performClick();
        Intent calendar = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        // The calendar intent must be ACTION_INSERT with a begin time equal to k, its space turned
        // into T for ISO parsing, read as a UTC date-time and converted to epoch milliseconds.
        assertEquals(LocalDateTime.parse(live.k.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The score header choice made on the playing match is kept.
        assertEquals(View.VISIBLE, d.findViewById(R.id.llMatchScore).getVisibility());
        // One click on the favorite button must flip the value stored for key 2, the match id and
        // the game type.
        boolean before = NotificationFavorites.getValueFromKey(2, live.j, live.getGameType());
        d.findViewById(R.id.btnFavorite).performClick();
        assertEquals(!before, NotificationFavorites.getValueFromKey(2, live.j, live.getGameType()));
    }

    /** Event rows: side, player; native ad after the second event, hidden events counted; filters. */
    @Test
    public void eventRowsSuffixesFiltersAndAdPosition() throws Exception {
        // A bare activity hosts the views, so neither the app start nor the server is needed.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Eight events, all at minute 10, with types 14, 7, 8, 10, 9, 20, 32 and 33 in that order.
        String events = "[" + ev("14", "2", "Card", "") + "," + ev("7", "1", "Scorer", "Helper") + ","
                + ev("8", "2", "Pen", "") + "," + ev("10", "1", "Own", "") + "," + ev("9", "1", "Miss", "")
                + "," + ev("20", "2", "Off", "") + "," + ev("32", "2", "On", "Off") + "," + ev("33", "1", "Var", "") + "]";
        LinearLayout rows = live(a, events);
        // The ad row sits at index 2, after the second event, so the event rows are children 0, 1
        // and 3 to 8.
        View ad = rows.getChildAt(2);
        assertEquals("Card", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitleAway)).getText());
        // An assist is shown in parentheses after the player, the penalty and missed-penalty notes
        // likewise, and the own-goal note only after a space; type 20 hides the away extra text,
        // type 32 shows its assist name, and type 33 shows varLeft.
        assertEquals(" (Helper)", extra(rows.getChildAt(1), R.id.tvExtraInfoHome));
        assertFalse(ad.findViewById(R.id.tvMinute) != null);
        assertEquals(" (" + a.getString(R.string.txtPenalty) + ")", extra(rows.getChildAt(3), R.id.tvExtraInfoAway));
        assertEquals(" " + a.getString(R.string.txtOwngoal), extra(rows.getChildAt(4), R.id.tvExtraInfoHome));
        assertEquals(" (" + a.getString(R.string.txtMissedPenalty) + ")", extra(rows.getChildAt(5), R.id.tvExtraInfoHome));
        assertEquals(View.GONE, rows.getChildAt(6).findViewById(R.id.tvExtraInfoAway).getVisibility());
        assertEquals(" (Off)", extra(rows.getChildAt(7), R.id.tvExtraInfoAway));
        assertEquals(View.VISIBLE, rows.getChildAt(8).findViewById(R.id.varLeft).getVisibility());

        // Hidden cards and substitutions still count for the ad's place; an all-hidden list has no "no info" row.
        android.preference.PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("FILTER_CARDS", false).putBoolean("FILTER_SUBS", false).commit();
        rows = live(a, events);
        // Hiding cards and substitutions leaves five events plus the ad, six children; the ad is
        // at index 1 because the hidden event at position 0 still counts toward the second-event
        // slot.
        assertEquals(6, rows.getChildCount());
        assertEquals("Scorer", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitleHome)).getText());
        assertTrue(rows.getChildAt(1).findViewById(R.id.tvMinute) == null);
        // When both events are hidden, only the ad remains, with no no-information row.
        rows = live(a, "[" + ev("14", "1", "A", "") + "," + ev("20", "2", "B", "") + "]");
        assertEquals(1, rows.getChildCount());
        assertTrue(rows.getChildAt(0).findViewById(R.id.tvMinute) == null);
        assertFalse(hasText(rows, t -> t.equals(a.getString(R.string.txtNoInformation))));

        // No events: the "no info" row, then the ad.
        rows = live(a, "");
        assertEquals(2, rows.getChildCount());
        assertTrue(hasText(rows.getChildAt(0), t -> t.equals(a.getString(R.string.txtNoInformation))));
    }

    private static String ev(String type, String side, String player, String assist) {
        // Builds one event object; minute, subsOutReason and varReason are fixed, so only type,
        // side, player and assist vary between rows.
        return "{\"idEventType\":\"" + type + "\",\"eventBelongTo\":\"" + side + "\",\"playerName\":\"" + player
                + "\",\"assistName\":\"" + assist + "\",\"minute\":10,\"subsOutReason\":0,\"varReason\":1}";
    }

    private static LinearLayout live(Activity a, String json) {
        // Runs getMatchLive with a Downloader that wraps json in a liveMatchInfoExtras object, or
        // returns an empty body when json is empty. Four plain views fill the button parameters,
        // and the callback writes its result into a one-slot array, which the lambda may assign
        // to, ending the wait.
        LinearLayout container = new LinearLayout(a), rows = new LinearLayout(a), ad = new LinearLayout(a);
        View[] buttons = {new View(a), new View(a), new View(a), new View(a)};
        MatchDetails[] got = new MatchDetails[1];
        new GUIMatchDetailsLiveHelper().getMatchLive(a, new Downloader() {
            @Override
            public String getFromServer(Context context, String call, String extras) {
                return json.isEmpty() ? "" : "{\"liveMatchInfoExtras\":" + json + "}";
            }
        }, "1", container, rows, ad, new ProgressBar(a), buttons[0], buttons[1], buttons[2], buttons[3], r -> got[0] = r);
        assertTrue(TestApp.idleUntil(() -> got[0] != null, 3000));
        return rows;
    }

    private static String extra(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The latest sheet (or d) once its download is shown. */
    private static Dialog sheet(Dialog d) {
        TestApp.idleUntil(() -> {
            Dialog s = d == null ? ShadowDialog.getLatestDialog() : d;
            // Loaded means the dialog is showing, its progress bar is GONE, and llPopupLive has a
            // first child that itself has children. After five seconds the helper returns the
            // dialog anyway, and the caller's assertions then fail.
            return s != null && s.isShowing() && s.findViewById(R.id.pb_lineup) != null
                    && s.findViewById(R.id.pb_lineup).getVisibility() == View.GONE
                    && ((ViewGroup) s.findViewById(R.id.llPopupLive)).getChildCount() > 0
                    && ((ViewGroup) ((ViewGroup) s.findViewById(R.id.llPopupLive)).getChildAt(0)).getChildCount() > 0;
        }, 5000);
        return d == null ? ShadowDialog.getLatestDialog() : d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v, int id) {
        List<String> r = new ArrayList<>();
        // The tag predicate never holds, so only views with the id are collected.
        for (View t : tagged(v, tag -> false, id))
            r.add(((TextView) t).getText().toString());
        return r;
    }

    private static List<String> eventRows(View v) {
        List<String> r = new ArrayList<>();
        // For each minute text, its parent row supplies the titles. The minute is cut at the
        // apostrophe and any + part is dropped, so "45+2'" gives "45"; a row with an empty home
        // title is read as away.
        for (View row : tagged(v, t -> false, R.id.tvMinute)) {
            View item = (View) row.getParent();
            String home = ((TextView) item.findViewById(R.id.tvTitleHome)).getText().toString();
            String min = ((TextView) row).getText().toString();
            r.add(min.substring(0, min.indexOf('\'')).split("\\+")[0] + (home.isEmpty() ? " away " + ((TextView) item.findViewById(R.id.tvTitleAway)).getText() : " home " + home));
        }
        return r;
    }

    private static boolean hasText(View v, Predicate<String> p) {
        if (v instanceof TextView && p.test(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), p))
                    return true;
        return false;
    }

    /** Views whose tag matches, or (ids given) whose id is one of them. */
    private static List<View> tagged(View v, Predicate<Object> tag, int... ids) {
        // A matching view is returned without searching its children, and the never-true predicate
        // that callers pass turns this into a search by id.
        List<View> r = new ArrayList<>();
        boolean idMatch = false;
        for (int id : ids)
            idMatch |= v.getId() == id;
        if (tag.test(v.getTag()) || idMatch)
            r.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                r.addAll(tagged(((ViewGroup) v).getChildAt(i), tag, ids));
        return r;
    }

    private static Map<String, String> teamNames() throws Exception {
        Map<String, String> names = new java.util.HashMap<>();
        // Maps each team id to its name; for a duplicate id, the later entry wins.
        for (Map<?, ?> t : GSON.fromJson(get("teams", ""), Map[].class))
            names.put((String) t.get("id"), (String) t.get("name"));
        return names;
    }

    private static String get(String call, String extras) throws Exception {
        // Extras must start with "&" since they are appended to the query; try-with-resources
        // closes the stream even if reading fails, and the body is decoded as UTF-8.
        try (InputStream in = new URL(TestApp.server().url() + "/Android/AndroidData.ashx?c=" + call + extras).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
