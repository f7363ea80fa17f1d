/*
 * Drives the main activity through Robolectric with one test per tab and checks what each tab
 * draws from the football server's data: tab layout and cached settings, standings order, live
 * refresh and the switch to the CL list, schedule rounds, stats ranks and the team page. Each test
 * starts the app with TestApp.start, clicks a tab indicator and idles the main looper through
 * startOnTab, then finds data rows by the contract object each row carries as its view tag. A
 * click that should open a dialog or popup is checked by comparing the latest window before and
 * after the click, polling with TestApp.idleUntil for up to five seconds.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.TeamSpinnerItem;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.Schedule;
import com.renretia.apps.footballgeneral.contracts.Standings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen and its five tabs against the football-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static MainActivity startOnTab(int tab) throws Exception {
        MainActivity activity = TestApp.start().get();
        // The tab's indicator view is clicked rather than the index being set, so the tab widget's
        // own click handling runs; idling the main looper then runs whatever the click posted
        // before the caller asserts.
        activity.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Views under root (depth first) whose tag is of the given type. */
    private static List<View> tagged(View root, Class<?> type) {
        List<View> result = new ArrayList<>();
        // The root is tested before its children, so rows come back in screen order, and a
        // matching view's children are still searched, so tagged views nested inside a tagged row
        // are returned as well.
        if (type.isInstance(root.getTag()))
            result.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                result.addAll(tagged(((ViewGroup) root).getChildAt(i), type));
        return result;
    }

    private static String text(View row, int id) {
        // A missing id or a view that is not a TextView makes this throw, which fails the test.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shows(View root, String text) {
        // Substring match, stopping at the first hit in depth-first order, so a team name is also
        // found inside a longer line of text.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    private static boolean opensDialog(View row) {
        // The dialog shown before the click is recorded so that an already open dialog does not
        // count; success needs a different latest dialog that is showing. A timeout gives false
        // rather than throwing, so callers wrap the call in assertTrue.
        Dialog dialog = ShadowDialog.getLatestDialog();
        row.performClick();
        return TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    private static boolean opensPopup(View row) {
        // Same before-and-after comparison for popup windows; the null check covers the case where
        // no popup has been shown yet.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row.performClick();
        return TestApp.idleUntil(() -> {
            PopupWindow now = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return now != null && now != popup && now.isShowing();
        }, 5000);
    }

    @Test
    public void startShowsFiveTabsWithTheDownloadedSettingsAndSwitchesTabs() throws Exception {
        // Starting on tab 3 lets the loop check that only indicator 3 has its active marker
        // VISIBLE, while the other four are INVISIBLE, which keeps their space in the layout.
        MainActivity activity = startOnTab(3);
        Context context = RuntimeEnvironment.getApplication();
        TabWidget tabs = activity.getTabHost().getTabWidget();
        assertEquals(5, tabs.getTabCount());
        assertEquals(3, activity.getTabHost().getCurrentTab());
        for (int i = 0; i < 5; i++) {
            // A positive width shows that every indicator was laid out with room rather than
            // collapsed.
            assertTrue(tabs.getChildTabViewAt(i).getWidth() > 0);
            assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE, tabs.getChildTabViewAt(i).findViewById(R.id.vActive).getVisibility());
        }
        // The content views follow the current tab: the stats page is shown for tab 3 and the
        // standings page is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabStats).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabStandings).getVisibility());
        // Non-empty settings and teams cache files show that the start downloaded both and stored
        // them.
        assertFalse(FileUtilities.readFromCacheFile(context, "settings").isEmpty());
        assertFalse(FileUtilities.readFromCacheFile(context, "teams").isEmpty());
        assertNotNull(Globals.getSettingsOnline(context));
        // The application caches the locale's date pattern: the US "M/d/yy", widened.
        assertEquals("MM/dd/yyyy", Globals.MyLocaleDatePatternShort);
    }

    @Test
    public void standingsRankTeamsByPointsAndARowOpensThePopup() throws Exception {
        // Standings rows must be numbered 1, 2, 3 and so on in screen order in field a, and field
        // e must never rise down the list: e values 10, 10, 7 pass, while 7, 10 fails. A field
        // that is not an integer makes parseInt throw.
        MainActivity activity = startOnTab(0);
        List<View> rows = tagged(activity.findViewById(R.id.tlGroups), Standings.class);
        assertTrue(rows.size() >= 4);
        for (int i = 0; i < rows.size(); i++) {
            Standings s = (Standings) rows.get(i).getTag();
            assertEquals(String.valueOf(i + 1), s.a);
            if (i > 0)
                assertTrue(Integer.parseInt(s.e) <= Integer.parseInt(((Standings) rows.get(i - 1).getTag()).e));
        }
        ViewGroup legend = activity.findViewById(R.id.tlStandingInfo);
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertTrue(legend.getChildCount() > 0);
        // The clicked row must open a new dialog, and that row's team name must then appear in the
        // dialog's view tree; the check is polled because the text may be set after the dialog
        // shows.
        assertTrue(opensDialog(rows.get(0)));
        String team = text(rows.get(0), R.id.teamname);
        assertTrue(TestApp.idleUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), team), 5000));
    }

    @Test
    public void liveRowsShowStatusRefreshInPlaceAndTheNavBarSwitchesToCL() throws Exception {
        MainActivity activity = startOnTab(1);
        List<View> rows = tagged(activity.findViewById(R.id.tlLive), Live.class);
        assertFalse(rows.isEmpty());
        // The statuses of all rows are joined so that one regex pair covers every row: at least
        // one status must be a minute such as 67' and at least one a clock time such as 20:45:00.
        StringBuilder statuses = new StringBuilder();
        for (View row : rows)
            statuses.append(text(row, R.id.statusText));
        assertTrue(statuses.toString(), statuses.toString().matches(".*\\d+'.*") && statuses.toString().matches(".*\\d\\d:\\d\\d:\\d\\d.*"));
        // The tag is kept by identity, so a refresh that sets a new Live object on the same row
        // view shows up as a different tag.
        Object tag = rows.get(0).getTag();
        // The live tab refreshes every minute: the same rows get the new data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(TestApp.idleUntil(() -> rows.get(0).getTag() != tag, 5000));
        // The first row view after the refresh must be the same object as before, so the table was
        // updated in place rather than rebuilt.
        assertSame(rows.get(0), tagged(activity.findViewById(R.id.tlLive), Live.class).get(0));

        // After the btnLiveEuroCL click, spinnerCLEL must be visible with more than ten entries.
        activity.findViewById(R.id.btnLiveEuroCL).performClick();
        Spinner rounds = activity.findViewById(R.id.spinnerCLEL);
        assertEquals(View.VISIBLE, rounds.getVisibility());
        assertTrue(rounds.getCount() > 10);
        // The wait ends once the live table holds a first row that is not among the earlier row
        // views, meaning the switched list was drawn; that row's match time must start with the
        // selected spinner entry.
        assertTrue(TestApp.idleUntil(() -> !tagged(activity.findViewById(R.id.tlLive), Live.class).isEmpty()
                && !rows.contains(tagged(activity.findViewById(R.id.tlLive), Live.class).get(0)), 5000));
        assertTrue(text(tagged(activity.findViewById(R.id.tlLive), Live.class).get(0), R.id.tvMatchTime)
                .startsWith(rounds.getSelectedItem().toString()));
        // The click goes to llContent inside the row, the view whose click opens the details
        // dialog.
        assertTrue(opensDialog(tagged(activity.findViewById(R.id.tlLive), Live.class).get(0).findViewById(R.id.llContent)));
    }

    @Test
    public void scheduleShowsTheFirstUnfinishedRoundAndARowOpensTheDetails() throws Exception {
        MainActivity activity = startOnTab(2);
        List<View> rows = tagged(activity.findViewById(R.id.tlSchedule), Schedule.class);
        assertFalse(rows.isEmpty());
        // Every row must show the spinnerRound string, a space and its own round number in
        // tvRound, so all rows belong to the shown round; at least one must be unfinished, so the
        // tab opens on a round that is still being played.
        String round = text(activity.findViewById(R.id.tabSchedule), R.id.tvRound);
        boolean unfinished = false;
        for (View row : rows) {
            Schedule s = (Schedule) row.getTag();
            assertEquals(round, activity.getString(R.string.spinnerRound) + " " + s.getRoundAsInt());
            unfinished |= !s.isFinished();
        }
        assertTrue(unfinished);
        // One step back must show a round whose first match is finished.
        activity.findViewById(R.id.btnPrevRound).performClick();
        Schedule earlier = (Schedule) tagged(activity.findViewById(R.id.tlSchedule), Schedule.class).get(0).getTag();
        assertTrue(earlier.isFinished());
        assertTrue(opensDialog(tagged(activity.findViewById(R.id.tlSchedule), Schedule.class).get(0).findViewById(R.id.llContent)));
    }

    @Test
    public void statsHideTiedRanksAndRowsOpenTheirPopups() throws Exception {
        MainActivity activity = startOnTab(3);
        LinearLayout top = activity.findViewById(R.id.llTopScorer);
        List<View> rows = new ArrayList<>();
        // Children without top_goals, such as a header, are skipped, so only scorer rows are
        // collected.
        for (int i = 0; i < top.getChildCount(); i++)
            if (top.getChildAt(i).findViewById(R.id.top_goals) != null)
                rows.add(top.getChildAt(i));
        assertTrue(rows.size() > 2);
        // Ranks follow competition ranking: a row tied on goals with the row above hides its rank
        // (INVISIBLE), and any other row shows its 1-based position. Goals 5, 5, 3 give ranks 1,
        // hidden, 3.
        for (int i = 1; i < rows.size(); i++) {
            boolean tied = text(rows.get(i), R.id.top_goals).equals(text(rows.get(i - 1), R.id.top_goals));
            TextView rank = rows.get(i).findViewById(R.id.top_number);
            assertEquals(tied ? View.INVISIBLE : View.VISIBLE, rank.getVisibility());
            if (!tied)
                assertEquals(String.valueOf(i + 1), rank.getText().toString());
        }
        assertTrue(opensPopup(rows.get(0)));
        // Dismissing the popup leaves no window over the screen before the team counter button is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // btnTeamCounter swaps the lists: llTeamCounter shows and the scorer list goes GONE.
        activity.findViewById(R.id.btnTeamCounter).performClick();
        LinearLayout counter = activity.findViewById(R.id.llTeamCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        // The first child may be a header without top_team_id, in which case the second child is
        // the first team row.
        View counterRow = counter.getChildAt(0).findViewById(R.id.top_team_id) != null ? counter.getChildAt(0) : counter.getChildAt(1);
        assertTrue(opensPopup(counterRow));
    }

    @Test
    public void teamPageListsTheChosenTeamsMatches() throws Exception {
        MainActivity activity = startOnTab(4);
        Spinner teams = activity.findViewById(R.id.spinner_teams);
        ListView matches = activity.findViewById(R.id.lvTeam);
        // The team list must hold at least four teams; the match list is filled asynchronously, so
        // its adapter is polled.
        assertTrue(teams.getCount() >= 4);
        assertTrue(TestApp.idleUntil(() -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0, 5000));
        // The adapter is kept by identity so that a reload can be recognised as a new adapter
        // object.
        Object adapter = matches.getAdapter();

        // Choosing the last team must store its team_id under TEAM_ID in SPINNER_SELECTED_TEAM and
        // replace the list with a new, non-empty adapter.
        teams.setSelection(teams.getCount() - 1);
        String chosen = ((TeamSpinnerItem) teams.getSelectedItem()).team_id;
        assertTrue(TestApp.idleUntil(() -> chosen.equals(activity.getSharedPreferences("SPINNER_SELECTED_TEAM", Context.MODE_PRIVATE).getString("TEAM_ID", ""))
                && matches.getAdapter() != null && matches.getAdapter() != adapter && matches.getAdapter().getCount() > 0, 5000));
    }
}
