/*
 * Drives push messages through the app's messaging service and checks three results: the
 * notification that is posted, the row the push patches into the cached "live" list, and the
 * screen a tap opens. Before each test, setUp starts the main screen through TestApp, so the live
 * list and its rows exist. Each test sets the favourite preference before pushing. Events are
 * built by joining fields with PushTest's separator. Each notification is taken with next, which
 * also clears it, so each check sees only the push just sent. none asserts that nothing was
 * posted.
 */
package com.renretia.apps.englandone.free;

import static com.renretia.apps.englandone.free.PushTest.S;
import static com.renretia.apps.englandone.free.PushTest.describe;
import static com.renretia.apps.englandone.free.PushTest.next;
import static com.renretia.apps.englandone.free.PushTest.none;
import static com.renretia.apps.englandone.free.PushTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.contracts.Live;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The payload formats, favourite rules, cache patches and live pages of the pushes Notifier handles. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    /**
     * Application context, used both for the cache file and for the default preferences.
     */
    Context context;
    NotificationManager nm;
    SharedPreferences sp;
    /**
     * Main screen started in setUp; its view tree holds the live rows that rowOf searches.
     */
    Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.start().get();
        context = RuntimeEnvironment.getApplication();
        nm = context.getSystemService(NotificationManager.class);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Parses the cache file for the given call as a Gson list of Live and returns the first entry
     * whose j equals matchId, or null when no entry matches.
     */
    private Live cached(String call, String matchId) {
        ArrayList<Live> list = new Gson().fromJson(FileUtilities.readFromCacheFile(context, call), new TypeToken<ArrayList<Live>>() {}.getType());
        for (Live live : list)
            if (live.j.equals(matchId))
                return live;
        return null;
    }

    /**
     * Depth-first search for the first view tagged with a Live whose j is matchId; a view is
     * checked before its children, and null comes back when no row matches.
     */
    private static View rowOf(View view, String matchId) {
        if (view.getTag() instanceof Live && ((Live) view.getTag()).j.equals(matchId))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), matchId);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Joins payload fields with the separator S, so event("6", "2") gives "6" + S + "2".
     */
    private static String event(String... fields) {
        return String.join(S, fields);
    }

    @Test
    public void statusMessagesPatchTheCacheAndFollowTheStartEndSettings() throws Exception {
        // The favourite is set to the first field of the event below, and the status pushes that
        // follow are expected to post notifications.
        sp.edit().putString("MY_FAVORITE", "6").commit();
        String match = event("6", "2", "1019", "Millbrook", "Eastport");
        // gs posts the kick-off and patches the cached row of match 1019: l becomes 7, w becomes 1
        // and M gets a value.
        push("gs", match);
        assertEquals("Kick-off|Millbrook Albion - Eastport City|STARTSTOP|Choose notifications|Settings", describe(next(nm)));
        Live live = cached("live", "1019");
        assertEquals("7|1", live.l + "|" + live.w);
        assertNotEquals("", live.getM());
        push("hs", match);
        assertEquals("Half-time|Millbrook Albion - Eastport City|HALFTIME|Choose notifications|Settings", describe(next(nm)));
        assertEquals("8", cached("live", "1019").l);
        push("he", match);
        assertEquals("Second half|Millbrook Albion - Eastport City|HALFTIME|Choose notifications|Settings", describe(next(nm)));
        assertNotEquals("", cached("live", "1019").getN());
        // The full-time push adds two score fields after the match fields; afterwards the cached l
        // reads 6.
        push("ge", match + S + "2" + S + "1");
        assertEquals("Full time|Millbrook Albion - Eastport City|STARTSTOP|Choose notifications|Settings", describe(next(nm)));
        assertEquals("6", cached("live", "1019").l);

        // Once the half-time setting is off, hs posts nothing; once start/end is off too, gs posts
        // nothing but still sets l back to 7, so the settings gate only the notification and not
        // the cache patch.
        sp.edit().putBoolean("LIVE_NOTIFY_HALFTIME", false).commit();
        push("hs", match);
        none(nm);
        sp.edit().putBoolean("LIVE_NOTIFY_START_END", false).commit();
        push("gs", match);
        none(nm);
        assertEquals("7", cached("live", "1019").l);
    }

    @Test
    public void leagueEventsPickTitleAndChannelAndMatchTogglesOverrideTeams() throws Exception {
        // Favourite 1 is neither team field of these events, so this goal is only checked in the
        // cache: f and g take the third and fourth fields, 3 and 1.
        sp.edit().putString("MY_FAVORITE", "1").commit();
        push("goal", event("5", "3", "3", "1", "1", "Kingsford", "Westvale", "1018"));
        assertEquals("3|1", cached("live", "1018").f + "|" + cached("live", "1018").g);

        // The favourite toggle of the match's live row turns its pushes on.
        View star = rowOf(main.getWindow().getDecorView(), "1018").findViewById(R.id.rlMatchFavorite);
        star.performClick();
        String kw = "Kingsford Town - Westvale Rovers|";
        // With del and an extra field, the goal is reported as cancelled; below, title and channel
        // follow the type and the fifth field: red-card and second-yellow both use REDCARD,
        // missed-penalty uses GOAL and 1-lineup uses LINEUP.
        push("goal", event("5", "3", "2", "1", "1", "Kingsford", "Westvale", "1018", "del", "10a3d6b2"));
        assertEquals("Goal cancelled|" + kw + "GOAL|Choose notifications|Settings", describe(next(nm)));
        push("card", event("5", "3", "2", "1", "red-card", "Kingsford", "Westvale", "1018", "10a3d6b2"));
        assertEquals("Red card|" + kw + "REDCARD|Choose notifications|Settings", describe(next(nm)));
        push("card", event("5", "3", "2", "1", "second-yellow", "Kingsford", "Westvale", "1018"));
        assertEquals("Second yellow card|" + kw + "REDCARD|Choose notifications|Settings", describe(next(nm)));
        push("penalty", event("5", "3", "2", "1", "missed-penalty", "Kingsford", "Westvale", "1018"));
        assertEquals("Missed penalty|" + kw + "GOAL|Choose notifications|Settings", describe(next(nm)));
        push("lineup", event("5", "3", "", "", "1-lineup", "Kingsford", "Westvale", "1018"));
        assertEquals("Line-ups|" + kw + "LINEUP|Choose notifications|Settings", describe(next(nm)));

        // A second toggle mutes the match even for a favourite team.
        star.performClick();
        // Even with 5 as favourite and a gs push sent first, the goal of the muted match posts
        // nothing.
        sp.edit().putString("MY_FAVORITE", "5").commit();
        push("gs", event("5", "3", "1018", "Kingsford", "Westvale"));
        push("goal", event("5", "3", "3", "1", "1", "Kingsford", "Westvale", "1018"));
        none(nm);
    }

    @Test
    public void cupEuroAndInternationalGoalsOpenTheirLivePage() throws Exception {
        // With favourite 3 this goal posts on the CUP channel, and the tap intent carries
        // GOTO_LIVETAB_NO 2.
        sp.edit().putString("MY_FAVORITE", "3").commit();
        push("goal", event("3", "5", "1", "0", "2", "Westvale", "Kingsford", "1032"));
        Notification cup = next(nm);
        assertEquals("Goals|Westvale Rovers - Kingsford Town|CUP|Settings", describe(cup));
        assertEquals(2, shadowOf(cup.contentIntent).getSavedIntent().getIntExtra("GOTO_LIVETAB_NO", 0));
        // A goal for match 1033 with other team fields posts nothing.
        push("goal", event("4", "24", "1", "0", "2", "Southam", "Carrow", "1033"));
        none(nm);
        // With international as the fifth field, the INTERNATIONAL channel is used and the team
        // names appear as sent; the next event, with 4, el and extra fields, shows full names on
        // CLEL.
        push("goal", event("903", "917", "1", "0", "international", "Westvale", "Fjellby", "5001"));
        assertEquals("Goals|Westvale - Fjellby|INTERNATIONAL|Settings", describe(next(nm)));

        push("goal", event("903", "917", "1", "0", "4", "Westvale", "Fjellby", "1047", "3", "17", "el", "1012f037"));
        Notification el = next(nm);
        assertEquals("Goals|Westvale Rovers - SK Fjellby|CLEL|Settings", describe(el));
        // The tap intent is built into a MainActivity to check what it opens: tab 1, with the EL
        // label in a colour different from the league and CL labels.
        Intent tap = shadowOf(el.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(1, opened.getTabHost().getCurrentTab());
        int selected = ((TextView) opened.findViewById(R.id.txtLiveEuroEL)).getCurrentTextColor();
        assertNotEquals(selected, ((TextView) opened.findViewById(R.id.txtLiveLiga)).getCurrentTextColor());
        assertNotEquals(selected, ((TextView) opened.findViewById(R.id.txtLiveEuroCL)).getCurrentTextColor());
    }

    @Test
    public void ownAdCustomAndSilentMessages() throws Exception {
        // For ownad the type itself carries title and text after separators, and the text extra
        // carries the link that the opened screen starts as a view intent.
        push("ownad" + S + "New app" + S + "Try it", "https://example.org/app");
        Notification ad = next(nm);
        assertEquals("New app|Try it|GOAL", describe(ad));
        Activity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(ad.contentIntent).getSavedIntent()).setup().get();
        Intent view; // start-up also opens the consent screen
        // Skips started activities until the first ACTION_VIEW intent; if none is found, view is
        // null and the next line fails with a NullPointerException.
        do view = shadowOf(opened).getNextStartedActivity(); while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals("https://example.org/app", view.getDataString());
        // For custom the title comes from the type and the body from the text extra.
        push("custom" + S + "Hello", "World");
        assertEquals("Hello|World|GOAL", describe(next(nm)));

        TestApp.awaitDownloads(); // the opened screen's downloads would rewrite the live cache
        // The silent push carries a Base64 JSON Live row; it posts nothing and copies f, g and l
        // into the cached row of match 1018.
        String row = "{\"j\":\"1018\",\"f\":\"7\",\"g\":\"0\",\"l\":\"9\"}";
        push("silent-live-live", Base64.encodeToString(row.getBytes(), Base64.NO_WRAP));
        none(nm);
        Live live = cached("live", "1018");
        assertEquals("7|0|9", live.f + "|" + live.g + "|" + live.l);
    }
}
