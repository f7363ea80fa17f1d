/*
 * Places a LiveWidget with Robolectric's widget manager and reads its rows back. It expects one
 * row per match in the "live" cache, a match not yet started showing its kick-off time, and the
 * empty text hidden. A goal push must then redraw the Kingsford Town row with the new score.
 */
package com.renretia.apps.englandone.free;

import static com.renretia.apps.englandone.free.PushTest.S;
import static com.renretia.apps.englandone.free.PushTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.widget.LiveWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveWidgetTest {

    /** Home team -> "score or time|away team" of each widget row. */
    private static Map<String, String> rows(ShadowAppWidgetManager widgets, int id) {
        ViewGroup list = widgets.getViewFor(id).findViewById(R.id.llWidgetRows);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Keyed by home name, so two rows with the same home team would keep only the last.
            rows.put(text(row, R.id.tvWidgetHome), text(row, R.id.tvWidgetScore) + "|" + text(row, R.id.tvWidgetAway));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetShowsCachedLiveMatchesAndFollowsAGoal() throws Exception {
        TestApp.start();
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(LiveWidget.class, R.layout.widget_live);
        Map<String, String> rows = rows(widgets, id);
        // Each cached match has one "j" key, so splitting on it gives matches + 1 pieces, e.g. 3
        // pieces for 2 matches.
        assertEquals(FileUtilities.readFromCacheFile(context, "live").split("\"j\"").length - 1, rows.size());
        // The time may print as 24-hour "19:30" or 12-hour "7:30 PM", depending on the device
        // setting.
        assertTrue(rows.get("Millbrook Albion"), rows.get("Millbrook Albion").matches("\\d\\d?:\\d\\d( [AP]M)?\\|Eastport City"));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.tvWidgetEmpty).getVisibility());

        // After the goal push for match 1018, the same widget id must read "4 - 2" without the
        // test redrawing it.
        push("goal", String.join(S, "5", "3", "4", "2", "1", "Kingsford", "Westvale", "1018"));
        assertEquals("4 - 2|Westvale Rovers", rows(widgets, id).get("Kingsford Town"));
    }
}
