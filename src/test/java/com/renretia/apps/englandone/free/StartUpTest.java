/*
 * Checks two start-up behaviours of MainActivity against local FootballServer instances chosen
 * through system properties. The first is the too-old notice, which opens the store and stays up
 * until the cached online settings no longer say too old. The second is the offer of favourite
 * teams, made once on a fresh install. Started intents are drained from each activity's shadow, so
 * the checks see only what a tap or a start produced.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renretia.apps.footballgeneral.FavoriteTeamsActivity;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import footballserver.FootballServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** Online settings that call the app too old put the notice up on the first and on every later start, until the server stops saying so. */
    @Test
    public void tooOldNoticeShowsOnEveryStartUntilTheServerLiftsIt() throws Exception {
        // A temporary copy of the season stub with d changed from 0 to 1 is set as football.season
        // before the second server starts.
        Path season = Files.createTempFile("season", ".json");
        Files.writeString(season, Files.readString(Paths.get("stubs/season.json")).replaceFirst("\"d\": *\"0\"", "\"d\": \"1\""));
        // The usual server URL is kept for the later start and for restoring in finally.
        String usual = TestApp.server().url();
        System.setProperty("football.season", season.toString());
        FootballServer tooOld = FootballServer.start(0);
        System.setProperty("football.server", tooOld.url());
        try {
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The notice view exists once start-up has handled the online settings.
            assertTrue(TestApp.idleUntil(() -> first.findViewById(R.id.rlAppExpired) != null, 10000));
            assertOpensTheStore(first);
            // The server no longer says too old: the next start still shows the notice, and caches the new settings.
            System.setProperty("football.server", usual);
            MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
            // While the notice is up, the standings tab is not built.
            assertNull(later.findViewById(R.id.tabStandings));
            assertOpensTheStore(later);
            // Waits until the cached settings no longer say too old; only a start after that shows
            // the tabs again.
            assertTrue(TestApp.idleUntil(() -> !Globals.getSettingsOnline(later).appTooOld(), 10000));
            MainActivity lifted = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNotNull(lifted.findViewById(R.id.tabStandings));
        } finally {
            // Restores both properties and stops the second server, so later tests use the usual
            // one.
            System.setProperty("football.server", usual);
            System.clearProperty("football.season");
            tooOld.stop();
        }
    }

    private static void assertOpensTheStore(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        View notice = activity.findViewById(R.id.rlAppExpired);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("https://play.google.com/store/apps/details?id=com.renretia.apps.englandone.free", store.getDataString());
    }

    /** A fresh install offers the favourite teams once the team names are in; the next start doesn't. */
    @Test
    public void firstStartOffersFavouriteTeamsOnce() throws Exception {
        // The second start in the same test is no longer a fresh install, so no offer is expected.
        assertEquals(1, favouriteTeamsOffers(TestApp.start().get()));
        assertEquals(0, favouriteTeamsOffers(TestApp.start().get()));
    }

    private static int favouriteTeamsOffers(Activity activity) {
        int offers = 0;
        // Counts every started intent aimed at FavoriteTeamsActivity; intents without a component,
        // such as view intents, are skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(FavoriteTeamsActivity.class.getName()))
                offers++;
        return offers;
    }
}
