package com.renretia.apps.englandone.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renretia.apps.footballgeneral.BaseTabActivity;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.squareup.picasso.PicassoProvider;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.Team;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import footballserver.FootballServer;

/** Shared by the tests: the football-server stand-in, and the app started as a user starts it. */
public final class TestApp {
    private static FootballServer server;

    /** Starts the stand-in once per test JVM and points the app's downloads at it. */
    public static synchronized FootballServer server() throws Exception {
        if (server == null) {
            server = FootballServer.start(0);
            System.setProperty("football.server", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (background downloads post their results there). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Wall-clock deadline: the looper is idled each round, so time spent running posted work
        // counts against it too.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One last round after the deadline, so work posted during the final sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Waits until no download thread of an opened main screen is left. */
    public static void awaitDownloads() {
        // startsWith also matches nested and anonymous classes of BaseTabActivity. The result is
        // ignored: after 20 s the wait ends even with such threads still running.
        idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(BaseTabActivity.class.getName()))), 20000);
    }

    /** Launches the launcher against the stand-in and waits until its start-up downloads are cached. */
    public static ActivityController<MainActivity> start() throws Exception {
        // Called before the launch, so the app finds the "football.server" property already set.
        server();
        // The host ends an earlier run's process; here the downloads of screens earlier tests opened are let finish first.
        awaitDownloads();
        // The app's statics outlive a test's application: favourite toggles and team names are read afresh.
        NotificationFavorites.LigaExcludedMatches = null;
        // Private static field reached by name: renaming it in Team makes this throw
        // NoSuchFieldException at run time.
        java.lang.reflect.Field teamsRaw = Team.class.getDeclaredField("teamsRaw");
        teamsRaw.setAccessible(true);
        teamsRaw.set(null, null);
        Globals.NewTeamNames = null;
        Context context = RuntimeEnvironment.getApplication();
        // A device creates the manifest's providers at start; Robolectric only when first asked.
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 20 s for the start-up downloads to fill the "teamcounter" cache; on timeout
        // the start goes on regardless.
        idleUntil(() -> !FileUtilities.readFromCacheFile(context, "teamcounter").isEmpty(), 20000);
        // The last download's result is posted to the UI thread right after it is cached.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
