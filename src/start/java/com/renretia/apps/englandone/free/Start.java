/*
 * Renders the app on a 411x891 dp Robolectric screen with native graphics. For each of the five
 * tabs, and then for the views behind btnLiveCup and btnLiveEuroCL, it saves the window as a PNG
 * under target/screens and prints the visible text. show does the waiting, drawing and printing;
 * collect walks the view tree for the text.
 */
package com.renretia.apps.englandone.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The README's start command: the stand-in and the launcher, each tab saved as a screenshot and printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.start().get();
        TabHost tabHost = activity.getTabHost();
        // Names follow the tab order, so tab i is saved as tab-i-name, e.g. tab-1-live.
        String[] names = {"standings", "live", "schedule", "stats", "team"};
        for (int i = 0; i < names.length; i++) {
            tabHost.getTabWidget().getChildTabViewAt(i).performClick();
            show(activity, "tab-" + i + "-" + names[i]);
        }
        // The two extra buttons sit on the live tab, so that tab is selected again first.
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        activity.findViewById(R.id.btnLiveCup).performClick();
        show(activity, "live-cup");
        activity.findViewById(R.id.btnLiveEuroCL).performClick();
        show(activity, "live-cl");
    }

    private static void show(MainActivity activity, String name) throws Exception {
        // The condition is never true, so only the 1500 limit ends this wait.
        TestApp.idleUntil(() -> false, 1500);
        // The clock moves only when asked to; Picasso's fade-in needs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window is drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("=== " + name + " ===\n" + text);
    }

    /**
     * Walks the tree depth-first, and a view that is not VISIBLE hides its whole subtree. Each
     * non-empty TextView is followed by " | " when its parent has other children and by a line
     * break otherwise, so two labels in one row print as "A | B | ".
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append(view.getParent() instanceof ViewGroup && ((ViewGroup) view.getParent()).getChildCount() > 1 ? " | " : "\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
