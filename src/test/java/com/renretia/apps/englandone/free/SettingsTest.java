/*
 * Opens the settings screens as Robolectric activities and checks what they show and what they
 * start. The tests cover the current settings screen reached from the main screen, each theme
 * choice and the font slider reopening that screen, and the legacy preference screen. The helpers
 * open an activity through its full setup and idle the main looper before taking the next started
 * intent. started skips intents until one for a given class, because start-up may open other
 * screens first. Several tests rebuild SettingsActivity from the intent it started, in order to
 * see the result of a change.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.Settings;
import com.renretia.apps.footballgeneral.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds the activity from the given intent and runs it through setup.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent nextStarted(Activity activity) {
        // Idles the main looper first so that starts posted to it have been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen of that class the activity started (start-up may have opened the consent screen first). */
    static Intent started(Activity activity, Class<?> cls) {
        Intent intent;
        do {
            // Ends with null when the started intents run out without a match.
            intent = nextStarted(activity);
        } while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void mainScreenOpensSettingsWithEveryRow() throws Exception {
        ActivityController<MainActivity> main = TestApp.start();
        // Waits until billing is reported available before the settings rows below are read.
        TestApp.idleUntil(() -> Globals.InAppBillingAvailable, 5000);
        main.get().findViewById(R.id.ivSettings).performClick();
        SettingsActivity settings = open(SettingsActivity.class, started(main.get(), SettingsActivity.class));

        // The version text is expected to include the screen density in dpi.
        assertTrue(((TextView) settings.findViewById(R.id.txtAppVersion)).getText().toString().contains("dpi"));
        assertEquals(settings.getString(R.string.theme_name_light), ((TextView) settings.findViewById(R.id.txtThemeName)).getText().toString());
        assertTrue(shown(settings, R.id.llRemoveAds));
        assertFalse(shown(settings, R.id.llSubscription));
        assertFalse(shown(settings, R.id.llFacebook));
        assertTrue(shown(settings, R.id.llAdConsent));
        assertTrue(((Slider) settings.findViewById(R.id.sliderFontSize)).getValue() > 0);

        // Tapping the remove-ads row starts PurchaseActivity.
        settings.findViewById(R.id.llRemoveAds).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    /** Each theme choice is stored, names itself and reopens the screen in its own style. */
    @Test
    public void everyThemeChoiceReopensTheScreenInItsOwnTheme() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        String[] names = {"theme_name_light", "theme_name_dark", "theme_name_auto", "theme_name_light_2", "theme_name_dark_2"};
        int[] styles = {R.style.AppTheme_Light, R.style.AppTheme_Dark, R.style.AppTheme_Auto, R.style.AppTheme_Light2, R.style.AppTheme_Dark2};
        // Choices 1 to 4 index both names and styles; choice 0, light, is the theme the screen
        // starts with and is left out.
        for (int which : new int[]{1, 2, 3, 4}) {
            ((View) settings.findViewById(R.id.txtThemeName).getParent()).performClick();
            // clickOnItem picks the dialog item by position, which matches the array index.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            Intent reopen = nextStarted(settings);
            assertEquals(SettingsActivity.class.getName(), reopen.getComponent().getClassName());
            // The screen is rebuilt from the reopen intent, so the next round starts in the new
            // theme.
            settings = open(SettingsActivity.class, reopen);
            int nameId = settings.getResources().getIdentifier(names[which], "string", settings.getPackageName());
            assertEquals(settings.getString(nameId), ((TextView) settings.findViewById(R.id.txtThemeName)).getText().toString());
            assertEquals(styles[which], (int) shadowOf(settings).callGetThemeResId());
        }
    }

    /** A slider drag stores the scale; the reopened screen runs with that font scale and shows that step. */
    @Test
    public void fontSizeChangeSurvivesReopening() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        Slider slider = settings.findViewById(R.id.sliderFontSize);
        // Idling first lets the slider be laid out, so its width is known.
        shadowOf(Looper.getMainLooper()).idle();
        // x is one pixel inside the right padding, so the tap lands on the last step of the track.
        float x = slider.getWidth() - slider.getPaddingRight() - 1;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        // Storing the change finishes the screen; the reopen intent is taken next.
        assertTrue(settings.isFinishing());

        SettingsActivity reopened = open(SettingsActivity.class, nextStarted(settings));
        // The last step gives font scale 1.3 and shows step 6.
        assertEquals(1.3f, reopened.getResources().getConfiguration().fontScale, 0.001f);
        assertEquals("6", ((TextView) reopened.findViewById(R.id.tvFontSizeValue)).getText().toString());
        assertEquals(6f, ((Slider) reopened.findViewById(R.id.sliderFontSize)).getValue(), 0.001f);
    }

    @Test
    public void legacySettingsListTheEntriesAndTheThemeSummaryFollowsTheChoice() {
        Settings settings = open(Settings.class, new Intent(RuntimeEnvironment.getApplication(), Settings.class));
        ListPreference theme = (ListPreference) settings.findPreference("PREF_THEME");
        assertEquals(settings.getString(R.string.theme_name_light), theme.getSummary().toString());
        // The OS category holds a single preference.
        assertEquals(1, ((PreferenceGroup) settings.findPreference("settings_category_os")).getPreferenceCount());
        // version, rate, more apps, consent or privacy (no Facebook: Globals.Facebook is empty)
        PreferenceGroup diverse = (PreferenceGroup) settings.findPreference("pref_group_diverse");
        assertEquals(4, diverse.getPreferenceCount());
        assertTrue(settings.findPreference("settings_version").getSummary().toString().contains("dpi"));

        // Choosing the theme4 value switches the summary to dark 2 and restarts Settings with
        // CLEAR_TOP set.
        theme.setValue(settings.getString(R.string.theme4));
        assertEquals(settings.getString(R.string.theme_name_dark_2), theme.getSummary().toString());
        Intent reopen = nextStarted(settings);
        assertEquals(Settings.class.getName(), reopen.getComponent().getClassName());
        assertNotEquals(0, reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
