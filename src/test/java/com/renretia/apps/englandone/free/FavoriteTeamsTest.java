/*
 * Checks that choosing favourites from a goal notification's first action limits later
 * notifications to those teams. The list offers eight teams, all checked, and every team but
 * Millbrook Albion is unchecked. Once the screen is closed, the stored MY_FAVORITE value must
 * parse to {"6"} and reach the local server's registration as "c". After that the same goal gives
 * no notification, while a kick-off for team 6 does.
 */
package com.renretia.apps.englandone.free;

import static com.renretia.apps.englandone.free.PushTest.S;
import static com.renretia.apps.englandone.free.PushTest.describe;
import static com.renretia.apps.englandone.free.PushTest.next;
import static com.renretia.apps.englandone.free.PushTest.none;
import static com.renretia.apps.englandone.free.PushTest.push;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.renretia.apps.footballgeneral.FavoriteTeamsActivity;
import com.renretia.apps.footballgeneral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import footballserver.FootballServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTeamsTest {

    @Test
    public void teamChosenFromTheNotificationsActionIsTheOnlyOneNotified() throws Exception {
        TestApp.start();
        FootballServer server = TestApp.server();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // S joins the push fields; the same goal for match 1018 is pushed again after the choice.
        String goal1018 = String.join(S, "5", "3", "1", "0", "1", "Kingsford", "Westvale", "1018");
        push("goal", goal1018);
        Notification goal = next(nm);

        // The saved intent of the action's PendingIntent builds the favourites screen just as the
        // notification tap would.
        Intent choose = shadowOf(goal.actions[0].actionIntent).getSavedIntent();
        ActivityController<FavoriteTeamsActivity> screen = Robolectric.buildActivity(FavoriteTeamsActivity.class, choose).setup();
        ListView lv = screen.get().findViewById(R.id.lvFavoriteTeams);
        assertEquals(8, lv.getCount());
        assertEquals("Northbridge United", lv.getItemAtPosition(0));
        for (int i = 0; i < lv.getCount(); i++) {
            assertTrue(lv.isItemChecked(i));
            if (!lv.getItemAtPosition(i).equals("Millbrook Albion"))
                lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        }
        // The choice is read back only after the screen is paused, stopped and destroyed.
        screen.pause().stop().destroy();
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("MY_FAVORITE", null);
        assertArrayEquals(new String[]{"6"}, FavoriteTeamsActivity.parseStoredValue(stored));
        // Waits up to 10000 ms for a registration body whose "c" equals the stored value.
        assertTrue(TestApp.idleUntil(() -> server.registrations().stream().anyMatch(r -> r.contains("\"c\":\"" + stored + "\"")), 10000));

        push("goal", goal1018);
        // Kingsford and Westvale are no longer chosen, so the repeated goal notifies nothing.
        none(nm);
        push("gs", String.join(S, "6", "2", "1019", "Millbrook", "Eastport"));
        assertEquals("Kick-off|Millbrook Albion - Eastport City|STARTSTOP|Choose notifications|Settings", describe(next(nm)));
    }
}
