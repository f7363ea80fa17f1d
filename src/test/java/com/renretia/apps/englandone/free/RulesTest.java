/*
 * Checks rules that several screens rest on, one per test and with no shared state. They cover the
 * query string every download sends and the round and type codes of the European cup spinners.
 * They also cover the date patterns set at start for a US locale, the Roboto font chosen for each
 * typeface style, and reading a package name from a store link along with checking installed
 * packages.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renretia.apps.footballgeneral.FontCache;
import com.renretia.apps.footballgeneral.GUICLELHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.RobotoCreator;
import com.renretia.apps.footballgeneral.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the screens rest on: start-up, live pages, the free edition and the utilities. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyDownloadCarriesTheFreeEditionsHandlerKeyAndProFlag() throws Exception {
        // Holds the raw query of the last request the local server received.
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back into the football.server
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            query.set(x.getRequestURI().getRawQuery());
            byte[] body = "[]".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // The previous property value is restored in finally, so later tests keep their server.
        String before = System.getProperty("football.server");
        try {
            System.setProperty("football.server", "http://127.0.0.1:" + server.getAddress().getPort());
            assertEquals("[]", new Downloader().getFromServer(context, "teammatch", "&team=3"));
            // The fixed parameters h, k, p and c come first, followed by the call's extras exactly
            // as passed.
            assertEquals("h=EnglandOneHandler&k=YOUR_API_KEY&p=0&c=teammatch&team=3", query.get());
        } finally {
            server.stop(0);
            if (before == null)
                System.clearProperty("football.server");
            else
                System.setProperty("football.server", before);
        }
    }

    @Test
    public void europeanRoundsMapToServerCodes() {
        Spinner spinner = new Spinner(context);
        // Fifteen dummy entries allow positions up to 14; only the selected position matters to
        // the helper.
        String[] items = new String[15];
        java.util.Arrays.fill(items, "x");
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items));
        spinner.setSelection(0);
        assertEquals("&round=1&gt=8", GUICLELHelper.getExtrasForDownload(spinner, GUICLELHelper.CL));
        spinner.setSelection(4);
        // Position 4 gives the same round as position 0 but a different gt, so both parts depend
        // on the position as well as the competition.
        assertEquals("&round=1&gt=6", GUICLELHelper.getExtrasForDownload(spinner, GUICLELHelper.CL));
        spinner.setSelection(1);
        assertEquals("&round=2&gt=7", GUICLELHelper.getExtrasForDownload(spinner, GUICLELHelper.EL));
        spinner.setSelection(10);
        assertEquals("&round=1/8&gt=21", GUICLELHelper.getExtrasForDownload(spinner, GUICLELHelper.UECL));
        spinner.setSelection(14);
        assertEquals("&round=Final&gt=5", GUICLELHelper.getExtrasForDownload(spinner, GUICLELHelper.EL));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void startWidensTheShortDatePatternAndDropsTheYearFromTheLongOne() {
        // The short pattern is expected to be two-digit month and day with a four-digit year; the
        // long one keeps the full month name and contains no year letters.
        assertEquals("MM/dd/yyyy", Globals.MyLocaleDatePatternShort);
        assertFalse(Globals.MyLocaleDatePatternLong.contains("y"));
        assertTrue(Globals.MyLocaleDatePatternLong.contains("MMMM"));
    }

    @Test
    public void robotoFontFollowsTheStyle() {
        RobotoCreator creator = new RobotoCreator();
        // assertSame checks for the very instance FontCache returns: bold and italic each map to
        // their own file, and a null typeface maps to the regular one.
        assertSame(FontCache.get(context, "RobotoCondensed-Bold.ttf"), creator.createFont(context, Typeface.create(Typeface.DEFAULT, Typeface.BOLD)));
        assertSame(FontCache.get(context, "RobotoCondensed-Italic.ttf"), creator.createFont(context, Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)));
        assertSame(FontCache.get(context, "RobotoCondensed-Regular.ttf"), creator.createFont(context, null));
    }

    @Test
    public void otherAppButtonReadsThePackageFromTheStoreUrl() {
        // The package name is taken from the id parameter of the store link.
        assertEquals("com.example.app", Utils.getPackageNameFromUrl("https://play.google.com/store/apps/details?id=com.example.app"));
        // The app's own package counts as installed, while an unknown package does not.
        assertTrue(Utils.isPackageInstalled(context, context.getPackageName()));
        assertFalse(Utils.isPackageInstalled(context, "com.example.missing"));
    }
}
