/*
 * Feeds push messages to MyFirebaseMessagingService the way the messaging host delivers them: as a
 * MESSAGING_EVENT intent with type and text extras. It provides the push, next, none and describe
 * helpers that PushRulesTest imports. next waits for exactly one notification, checks that its
 * channel was created and clears everything, so successive calls each see one push. none waits
 * briefly and asserts that nothing was posted. The tests here cover a favourite-team goal and how
 * a new messaging token is registered with the push server, including the three-day repeat rule.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.renretia.apps.footballgeneral.MyFirebaseMessagingService;
import com.renretia.apps.footballgeneral.Notifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import footballserver.FootballServer;

/** Pushes as the host delivers them to the app's messaging service, and the registration with the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Prefix that describe strips from channel ids, leaving short names such as GOAL.
     */
    static final String PKG = "com.renretia.apps.englandone.free";
    /**
     * Field separator inside push payloads; event in PushRulesTest joins fields with it.
     */
    static final String S = "\u00a4";
    Context context;
    NotificationManager nm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        nm = context.getSystemService(NotificationManager.class);
    }

    /**
     * Runs one full service lifecycle per push: create, a single start command carrying the
     * intent, then destroy.
     */
    static void push(String type, String text) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", type).putExtra("text", text);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
    }

    /** Waits for the one posted notification (logos load in the background), checks its channel exists and clears it. */
    static Notification next(NotificationManager nm) {
        TestApp.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be present; a leftover from an earlier push would fail
        // here.
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        assertNotNull("channel " + notification.getChannelId(), nm.getNotificationChannel(notification.getChannelId()));
        // Clearing everything keeps the next call from seeing this notification again.
        nm.cancelAll();
        return notification;
    }

    static void none(NotificationManager nm) throws InterruptedException {
        // Sleeps 300 ms for background work, then idles with a condition that never holds, and
        // only after that asserts that no notification exists.
        Thread.sleep(300);
        TestApp.idleUntil(() -> false, 300);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    static String describe(Notification n) {
        // Builds title|text|channel with PKG removed, then one |title per action, e.g.
        // Goals|Westvale Rovers - Kingsford Town|CUP|Settings; a notification without actions ends
        // after the channel.
        StringBuilder sb = new StringBuilder(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + "|" + n.getChannelId().replace(PKG, ""));
        if (n.actions != null)
            for (Notification.Action a : n.actions)
                sb.append("|").append(a.title);
        return sb.toString();
    }

    @Test
    public void goalOfAFavouriteTeamIsNotified() throws Exception {
        TestApp.start();
        // The favourite is the first field of the payload below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("MY_FAVORITE", "5").commit();
        push("goal", "5" + S + "3" + S + "2" + S + "1" + S + "1" + S + "Kingsford" + S + "Westvale" + S + "1018" + S + "10a3d6b2");
        Notification n = next(nm);
        assertEquals("Goals|Kingsford Town - Westvale Rovers|GOAL|Choose notifications|Settings", describe(n));
        // The large icon must already be set when the notification is posted.
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void newTokenRegistersWithThePushServer() throws Exception {
        FootballServer server = TestApp.server();
        // A new-token event; the checks below expect the current messaging token to end up under
        // PUSH_URL and in a registration as field b.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "new");
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        assertTrue(TestApp.idleUntil(() -> token.equals(sp.getString("PUSH_URL", "")), 10000));
        assertTrue(server.registrations().stream().anyMatch(r -> r.contains("\"b\":\"" + token + "\"")));
        // age must lie in (-86400000, 0]: PUSH_LAST_TIME is at or after now, and less than a day
        // ahead.
        long age = System.currentTimeMillis() - sp.getLong("PUSH_LAST_TIME", 0);
        assertTrue(age <= 0 && age > -86400000L);
    }

    @Test
    public void registrationIsRepeatedOnlyAfterThreeDaysOrForANewToken() throws Exception {
        FootballServer server = TestApp.server();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long day = 86400000L;
        // The current token, stored two days ago: a call with no token and a call with that same
        // token are both expected to send nothing.
        sp.edit().putString("PUSH_URL", token).putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 2 * day).commit();
        Notifier.registerPush(context, "7");
        Notifier.registerPush(context, "8", token);
        // Waits past any background send before checking that nothing reached the server.
        Thread.sleep(500);
        TestApp.idleUntil(() -> false, 500);
        assertTrue(server.registrations().stream().noneMatch(r -> r.contains(token)));

        // A different token registers again within three days, and the server sees the current
        // token with c set to 9.
        Notifier.registerPush(context, "9", "other");
        assertTrue(TestApp.idleUntil(() -> server.registrations().stream().anyMatch(r -> r.contains(token) && r.contains("\"c\":\"9\"")), 10000));
        // Three days and one second ago: a call with no token now registers again, with c set to
        // 10.
        sp.edit().putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 3 * day - 1000).commit();
        Notifier.registerPush(context, "10");
        assertTrue(TestApp.idleUntil(() -> server.registrations().stream().anyMatch(r -> r.contains(token) && r.contains("\"c\":\"10\"")), 10000));
    }
}
