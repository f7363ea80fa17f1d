/*
 * Tests the purchase screen and the pro check through the test BillingClient, whose added
 * purchases persist until they are cleared after each test. One test goes from the remove-ads link
 * on the main screen to PurchaseActivity, checks the offer text and ends a purchase unpaid.
 * Another feeds purchase lists into onPurchasesUpdated and then drives restore. The last writes an
 * unsigned inapp cache. Globals.IsPro must stay false throughout, since the test server refuses
 * verification.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.InAppPurchaseHelper;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** The stand-in's purchases outlive a test: what a test added is forgotten after it. */
    @After
    public void clearTestPurchases() {
        BillingClient.clearTestPurchases();
    }

    private static PurchaseActivity openPurchase(Intent intent) {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // The screen counts as loaded once the purchase button is enabled; after five seconds the
        // helper returns anyway.
        TestApp.idleUntil(() -> purchase.findViewById(R.id.btnPurchase).isEnabled(), 5000);
        return purchase;
    }

    private static Purchase purchase(String token, String product, long time, int state) throws Exception {
        // state is the raw purchaseState: 0 for the purchased entries here and 4 for the one the
        // tests treat as pending.
        return new Purchase("{\"productIds\":[\"" + product + "\"],\"purchaseTime\":" + time + ",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    @Test
    public void removeAdsShowsTheOfferAndAPurchaseEndsUnpaid() throws Exception {
        ActivityController<MainActivity> main = TestApp.start();
        View removeAds = main.get().findViewById(R.id.tvRemoveAds);
        // The remove-ads link appears only after the start has loaded, so it is polled before
        // clicking.
        assertTrue(TestApp.idleUntil(() -> removeAds.getVisibility() == View.VISIBLE, 5000));
        removeAds.performClick();
        PurchaseActivity purchase = openPurchase(SettingsTest.started(main.get(), PurchaseActivity.class));

        String description = ((TextView) purchase.findViewById(R.id.tvDescription)).getText().toString();
        assertTrue(description, description.contains("No ads, and the score in every goal notification.") && description.contains("€4.99"));

        View buy = purchase.findViewById(R.id.btnPurchase);
        buy.performClick();
        // While the purchase flow runs, the button is disabled and back is ignored; after idling,
        // the flow has ended unpaid: both buttons are enabled again, the user is not pro and the
        // screen stays open.
        assertFalse(buy.isEnabled());
        purchase.onBackPressed();
        assertFalse("back is blocked while busy", purchase.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buy.isEnabled());
        assertTrue(purchase.findViewById(R.id.btnRestore).isEnabled());
        assertFalse(Globals.IsPro);
        assertFalse(purchase.isFinishing());
    }

    /**
     * The newest purchased entry of the app's product is taken; an acknowledged one is left alone, pending and other
     * products are skipped. A taken one is acknowledged and verified: the server refuses, so nobody turns pro.
     * Restore opens the subscriptions page and re-checks on return; a refusal there leaves the screen open.
     */
    @Test
    public void newestPurchasedSubscriptionIsChosenAndVerificationRefuses() throws Exception {
        PurchaseActivity activity = openPurchase(new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class));
        Purchase old = purchase("old", "pro_subscription", 1000, 0);
        Purchase newest = new Purchase("{\"productIds\":[\"pro_subscription\"],\"purchaseTime\":3000,\"purchaseToken\":\"newest\",\"acknowledged\":true}", "sig");
        Purchase pending = purchase("pending", "pro_subscription", 5000, 4);
        Purchase other = purchase("other", "other_product", 6000, 0);
        // The OK answer of the Play sheet, as the stand-in gives it to a connected client (its own flow always ends cancelled).
        BillingResult[] ok = {null};
        // A separate client is connected only to obtain an OK BillingResult and is disconnected
        // right away.
        BillingClient client = BillingClient.newBuilder(activity).setListener((r, p) -> { }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult r) {
                ok[0] = r;
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        client.endConnection();
        assertEquals(BillingClient.BillingResponseCode.OK, ok[0].getResponseCode());
        // newest (time 3000) beats old (1000), while pending and other are skipped despite later
        // times; since newest is acknowledged, nothing is posted and the looper stays idle.
        activity.onPurchasesUpdated(ok[0], Arrays.asList(old, newest, pending, other));
        assertTrue("the acknowledged newest one is taken: nothing to do", shadowOf(Looper.getMainLooper()).isIdle());
        // Without newest, old becomes the newest entry and is unacknowledged, so acknowledgement
        // work is queued.
        activity.onPurchasesUpdated(ok[0], Arrays.asList(old, pending, other));
        assertFalse("the old one is acknowledged", shadowOf(Looper.getMainLooper()).isIdle());
        TextView description = activity.findViewById(R.id.tvDescription);
        // The server's refusal shows remove_ads_unknown; the fifteen-second limit allows for the
        // acknowledge and verify round trips.
        assertTrue(TestApp.idleUntil(() -> description.getText().toString().equals(activity.getString(R.string.remove_ads_unknown)), 15000));
        assertFalse(Globals.IsPro);

        BillingClient.addTestPurchase(purchase("restored", "pro_subscription", 2000, 0));
        activity.findViewById(R.id.btnRestore).performClick();
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Restore opens the subscriptions page for pro_subscription as an activity started for a
        // result.
        assertTrue(page.getData().toString().startsWith("https://play.google.com/store/account/subscriptions?sku=pro_subscription"));
        activity.onBackPressed();
        assertFalse("back is blocked while restoring", activity.isFinishing());
        // receiveResult delivers RESULT_OK as if the user came back from the page, which triggers
        // the re-check; the enabled restore button marks its end.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        assertTrue(TestApp.idleUntil(() -> activity.findViewById(R.id.btnRestore).isEnabled(), 15000));
        assertEquals(activity.getString(R.string.remove_ads_unknown), description.getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(Globals.IsPro);
    }

    /** A fresh but unsigned "inapp" cache (raw/inapp_public is no certificate) never grants pro and is dropped. */
    @Test
    public void forgedProCacheGrantsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The Data field is JSON escaped inside a JSON string, issued now and expiring one day
        // (86400000 ms) later, so only the signature can make it fail.
        String data = "{\\\"Issued\\\":\\\"" + now + "\\\",\\\"Expires\\\":\\\"" + (now + 86400000L) + "\\\"}";
        String forged = "{\"Data\":\"" + data + "\",\"Signature\":\"c2lnbmF0dXJl\"}";
        FileUtilities.writeToCacheFile(context, "inapp", forged);
        InAppPurchaseHelper.setIsProBeforePush(context);
        assertFalse(Globals.IsPro);

        // With an active subscription the unverifiable cache counts as expired: dropped and checked with the server,
        // whose refusal takes its place.
        BillingClient.addTestPurchase(purchase("active", "pro_subscription", now, 0));
        TestApp.start();
        // The wait ends when the cache holds an empty Signature, showing that the server's answer
        // has replaced the forged file.
        assertTrue(TestApp.idleUntil(() -> FileUtilities.readFromCacheFile(context, "inapp").contains("\"Signature\":\"\""), 5000));
        assertFalse(Globals.IsPro);
    }
}
