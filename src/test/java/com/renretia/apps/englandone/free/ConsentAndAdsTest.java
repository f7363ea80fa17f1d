/*
 * Drives the consent and ad flows through Robolectric. The first test follows a refusal at
 * start-up from the consent form through the explain screen, its purchase and privacy buttons and
 * the app's restart, then rejects and exits. The second swaps Globals.InterstitialAdMob for a
 * counting fake and checks when a tab change shows an interstitial. It does this through the
 * encrypted slot time in the "nas" cache file, read by slot.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.renretia.apps.footballgeneral.AdConsentActivity;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.IncomeExplainActivity;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndAdsTest {

    @Test
    public void refusingConsentAtStartLeadsToIncomeExplain() throws Exception {
        ActivityController<MainActivity> main = TestApp.start();
        // The main screen's start-up must have started the consent screen; that intent is replayed
        // to build the screen.
        Intent ask = SettingsTest.started(main.get(), AdConsentActivity.class);
        assertNotNull("start-up asks for consent", ask);
        AdConsentActivity consent = Robolectric.buildActivity(AdConsentActivity.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the consent dialog's negative button is the refusal.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.isFinishing());

        Intent explainIntent = SettingsTest.started(consent, IncomeExplainActivity.class);
        // The explain screen clears the task it starts in, closing the main screen under it.
        int alone = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(alone, explainIntent.getFlags() & alone);
        IncomeExplainActivity explain = Robolectric.buildActivity(IncomeExplainActivity.class, explainIntent).setup().get();
        explain.findViewById(R.id.btnSeeSubscriptionOptions).performClick();
        Intent purchase = SettingsTest.started(explain, PurchaseActivity.class);
        assertNotNull(purchase);
        // Cancelling the purchase must leave the explain screen open, and so must the back key.
        shadowOf(explain).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        explain.onBackPressed();
        assertFalse(explain.isFinishing());
        explain.findViewById(R.id.btnViewPrivacyAgain).performClick();
        // 200 ms of main-looper time pass before the finish is checked; the finish must come with
        // a start of the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(explain.isFinishing());
        Intent restart = SettingsTest.started(explain, MainActivity.class);
        assertNotNull(restart);

        // The restarted app asks again, since the refusal still forbids ads.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted main screen gets up to 10000 ms to start its next activity, which must be
        // the consent screen again.
        assertTrue(TestApp.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 10000));
        assertEquals(AdConsentActivity.class.getName(), shadowOf(again).peekNextStartedActivity().getComponent().getClassName());

        // Reject and exit: the explain screen, the only one left, closes.
        IncomeExplainActivity last = Robolectric.buildActivity(IncomeExplainActivity.class, explainIntent).setup().get();
        last.findViewById(R.id.btnRejectAndExit).performClick();
        assertTrue(last.isFinishing());
    }

    /**
     * The "nas" file holds an encrypted decimal millisecond time, the moment from which the next
     * interstitial may show; decrypting and parsing it gives that time.
     */
    private static long slot(Context context) {
        return Long.parseLong(Globals.decrypt(FileUtilities.readFromCacheFile(context, "nas")));
    }

    /** Interstitials on tab change: one per 15-minute slot kept encrypted in "nas", muted while shown. */
    @Test
    public void interstitialSlotRules() throws Exception {
        MainActivity main = TestApp.start().get();
        Context context = RuntimeEnvironment.getApplication();
        // Rewrites the settings cache's "f" value from "0" to "1" before any tab change.
        FileUtilities.writeToCacheFile(context, "settings", FileUtilities.readFromCacheFile(context, "settings").replace("\"f\":\"0\"", "\"f\":\"1\""));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int[] shown = {0};
        FullScreenContentCallback[] callback = {null};
        // The fake counts show calls and keeps the content callback, so the test can dismiss or
        // fail the ad by hand.
        Globals.InterstitialAdMob = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                callback[0] = c;
            }

            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        };
        // No slot is booked to start with.
        context.deleteFile("nas");

        main.getTabHost().setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();
        // With no file, the change writes now + 900000 ms (15 minutes) encrypted, so the text is
        // not plain digits, and it shows no ad.
        assertFalse("the first change only books the slot", FileUtilities.readFromCacheFile(context, "nas").matches("\\d+"));
        assertTrue(Math.abs(slot(context) - (now + 900000)) < 5000);
        main.getTabHost().setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown[0]);

        // Slot over: shown, muted, next slot booked; unmuted when dismissed.
        FileUtilities.writeToCacheFile(context, "nas", Globals.encrypt(String.valueOf(now - 1000)));
        // A slot that ended 1000 ms ago lets this change show the ad, mute STREAM_MUSIC and book a
        // slot more than 800000 ms ahead.
        main.getTabHost().setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown[0]);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(slot(context) > now + 800000);
        // Dismissing through the kept callback must unmute.
        callback[0].onAdDismissedFullScreenContent();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // A slot too far ahead (clock change) does not block the ad.
        FileUtilities.writeToCacheFile(context, "nas", Globals.encrypt(String.valueOf(now + 2000000)));
        // The slot written just before is 2000000 ms ahead, more than the 900000 ms a booking
        // adds, and the ad still shows.
        main.getTabHost().setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown[0]);
        // An ad that fails to show (expired) unmutes too.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // A failed show, here with the expired message, must unmute just as a dismissal does.
        callback[0].onAdFailedToShowFullScreenContent(new AdError(3, "The ad has expired."));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The fake sits in a static field, so it is cleared for later tests.
        Globals.InterstitialAdMob = null;
    }
}
