/*
 * Works out whether the user holds an active Play subscription and records the answer in
 * Globals.IsPro, using a signed server record cached in the file named by INAPP_FILE.
 * checkAtAppResume connects the BillingClient and queries subscriptions, then picks the newest
 * purchased one for the configured product. If the cached record is missing, unverifiable or more
 * than six hours old, it sends that purchase's token to the server through verifyPurchase, which
 * caches the reply and checks it again; otherwise it grants Pro directly. The cached record has a
 * Data JSON string and a base64 Signature, checked against the public key of a certificate in a
 * raw resource, and validate, validateAndRemoveAds and check6hours all read it this way. Listeners
 * sit in fields that destroy clears, and callbacks check them for null before notifying.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.InAppInModel;
import com.renretia.apps.footballgeneral.contracts.InAppModel;
import com.renretia.apps.footballgeneral.contracts.InAppOutModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

public class InAppPurchaseHelper implements PurchasesUpdatedListener {
    /**
     * Set in the constructor. It stays null if building throws, and destroy sets it back to null;
     * any later use then throws inside the caller's try block.
     */
    private BillingClient _billingClient;
    /**
     * Cache file holding the server's signed reply. It is deleted when no subscription is found,
     * when the billing query fails, or when check6hours finds the record stale.
     */
    static final String INAPP_FILE = "inapp";
    private CheckAtAppResumeListener _checkAtAppResumeListener;
    private VerifyPurchaseListener _verifyPurchaseListener;
    public static boolean _firstTimeAnimation = true;

    /**
     * The builder needs a PurchasesUpdatedListener, so this instance registers itself even though
     * onPurchasesUpdated does nothing.
     */
    public InAppPurchaseHelper(Context context) {
        try {
            _billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * The listeners are cleared before the connection ends, so async callbacks that arrive later
     * skip notifying.
     */
    public void destroy() {
        try {
            _checkAtAppResumeListener = null;
            _verifyPurchaseListener = null;
            _billingClient.endConnection();
            _billingClient = null;
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Every branch that runs ends by calling isProReady, so the caller can continue whatever the
     * outcome. When server verification is needed, that call comes from verifyPurchase's
     * background thread.
     */
    void checkAtAppResume(final Context context, CheckAtAppResumeListener checkAtAppResumeListener) {
        try {
            _checkAtAppResumeListener = checkAtAppResumeListener;
            checkBillingAvailability((isAvailable) -> {
                try {
                    // The availability flag needs both a successful connection and subscription
                    // support, but the purchase query below runs on the connection result alone.
                    Globals.InAppBillingAvailable = isAvailable && _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;
                    if (isAvailable)
                        _billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                (purchaseResult, purchases) -> {
                                    try {
                                        if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            // The short-circuit && means check6hours runs only
                                            // when a subscription exists, so the cache file is not
                                            // deleted on that path when there is none. There are
                                            // three outcomes: a subscription with a stale record
                                            // goes to the server, a subscription with a fresh
                                            // record becomes Pro offline, and no subscription
                                            // turns Pro off.
                                            final Purchase mostRecentPurchase = findActiveProSubscription(purchases, context);
                                            boolean has6HoursPast = mostRecentPurchase != null && check6hours(context);
                                            if (mostRecentPurchase != null && has6HoursPast)
                                                verifyPurchase(context, mostRecentPurchase.getPurchaseToken(), (isPro) -> {
                                                    // isPro comes from validate on the newly written
                                                    // server reply. A token the server rejects therefore
                                                    // turns Pro off even though Play lists the purchase.
                                                    Globals.IsPro = isPro;
                                                    if (_checkAtAppResumeListener != null)
                                                        _checkAtAppResumeListener.isProReady();
                                                });
                                            else if (mostRecentPurchase != null) {
                                                Globals.IsPro = true;
                                                if (_checkAtAppResumeListener != null)
                                                    _checkAtAppResumeListener.isProReady();
                                            } else {
                                                Globals.IsPro = false;
                                                // With the record gone, later validate and
                                                // setIsProBeforePush calls return false.
                                                context.deleteFile(INAPP_FILE);
                                                if (_checkAtAppResumeListener != null)
                                                    _checkAtAppResumeListener.isProReady();
                                            }
                                        } else {
                                            Globals.IsPro = false;
                                            context.deleteFile(INAPP_FILE);
                                            if (_checkAtAppResumeListener != null)
                                                _checkAtAppResumeListener.isProReady();
                                        }
                                    } catch (Exception ex) {
                                        Globals.log(ex);
                                        // On an exception the cache file is kept, unlike the two
                                        // non-Pro branches above.
                                        Globals.IsPro = false;
                                        if (_checkAtAppResumeListener != null)
                                            _checkAtAppResumeListener.isProReady();
                                    }
                                }
                        );
                    else {
                        if (_checkAtAppResumeListener != null)
                            _checkAtAppResumeListener.isProReady();
                    }
                } catch (Exception ex) {
                    Globals.log(ex);
                    Globals.IsPro = false;
                    if (_checkAtAppResumeListener != null)
                        _checkAtAppResumeListener.isProReady();
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
            Globals.IsPro = false;
            if (_checkAtAppResumeListener != null)
                _checkAtAppResumeListener.isProReady();
        }
    }

    /**
     * Scans every product of every purchase and keeps the PURCHASED one, not a pending one, with
     * the largest purchase time. For example, two matching purchases made at 100 and 200 give the
     * one at 200. An empty list gives null.
     */
    private Purchase findActiveProSubscription(List<Purchase> purchases, final Context context) {
        Purchase result = null;
        for (Purchase purchase : purchases) {
            for (String product : purchase.getProducts()) {
                if (product.equals(context.getString(R.string.inAppProductId))) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                            (result == null || purchase.getPurchaseTime() > result.getPurchaseTime())) {
                        result = purchase;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A true result means a server check is due, and the file is deleted in that case. An
     * exception leaves the result false, so the caller grants Pro without contacting the server.
     */
    private boolean check6hours(final Context context) {
        boolean result = false;
        try {
            String text = FileUtilities.readFromCacheFile(context, INAPP_FILE);
            // A missing or unverifiable cache file also requires a new check
            boolean needsCheck = true;
            // Empty text skips parsing and leaves needsCheck true.
            if (!text.equals("")) {
                Gson gson = new Gson();
                InAppModel inAppModel = gson.fromJson(text, new TypeToken<InAppModel>() {
                }.getType());

                if (null != inAppModel && verifyDigitalSignature(context, inAppModel)) {
                    InAppOutModel inAppOutModel = gson.fromJson(inAppModel.Data, new TypeToken<InAppOutModel>() {
                    }.getType());
                    if (null != inAppOutModel) {
                        // 21600000 ms is six hours. With Issued = 1,000,000,000 and now =
                        // 1,021,600,001, the sum 1,021,600,000 is less than now, so a check is
                        // due.
                        needsCheck = Long.parseLong(inAppOutModel.Issued) + 21600000 < System.currentTimeMillis();
                    }
                }
            }
            result = needsCheck;
            if (result)
                context.deleteFile(INAPP_FILE);
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return result;
    }

    /**
     * The network call runs on a new thread, and the listener is invoked on that thread, so a
     * listener that touches views must switch to the UI thread itself.
     */
    void verifyPurchase(final Context context, final String purchaseToken, VerifyPurchaseListener verifyPurchaseListener) {
        try {
            _verifyPurchaseListener = verifyPurchaseListener;
            new Thread() {
                @Override
                public void run() {
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String version = String.valueOf(pInfo.versionCode);
                        // The body carries the app's versionCode, the Play purchase token, the
                        // configured product id and the package name as JSON.
                        InAppInModel inAppInModel = new InAppInModel(version, purchaseToken, context.getString(R.string.inAppProductId), pInfo.packageName);
                        Gson gson = new Gson();
                        String urlParameters = gson.toJson(inAppInModel);

                        URL url = new URL(Globals.serverUrl("https://api.example/InApp.ashx"));
                        HttpURLConnection postConnection = (HttpURLConnection) url.openConnection();
                        // Only the connect timeout is set here; reading the response has no
                        // timeout set in this method.
                        postConnection.setConnectTimeout(5000);
                        postConnection.setRequestMethod("GET");
                        postConnection.setRequestProperty("Accept", "application/json");
                        postConnection.setRequestProperty("Content-type", "application/json");
                        // setDoOutput lets the JSON body be written through getOutputStream.
                        postConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(postConnection.getOutputStream());
                        wr.writeBytes(urlParameters);
                        wr.flush();
                        wr.close();
                        // getResponseCode sends the request and blocks until the status line
                        // arrives.
                        int responseCode = postConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            StringBuilder result = new StringBuilder();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(postConnection.getInputStream()));
                            String inputLine;
                            while ((inputLine = reader.readLine()) != null) {
                                result.append(inputLine);
                            }
                            reader.close();
                            // The reply lines are joined without separators and cached as they
                            // are. validate accepts the reply only if it parses as an InAppModel
                            // with a valid signature.
                            FileUtilities.writeToCacheFile(context, INAPP_FILE, result.toString());

                            // Reading back the file just written means Pro is granted only when
                            // the reply is signed and its Expires time is still in the future.
                            boolean pro = validate(context);
                            if (_verifyPurchaseListener != null)
                                _verifyPurchaseListener.verified(pro);
                        } else if (_verifyPurchaseListener != null)
                            _verifyPurchaseListener.verified(false);
                        postConnection.disconnect();
                    } catch (Exception ex) {
                        Globals.log(ex);
                        if (_verifyPurchaseListener != null)
                            _verifyPurchaseListener.verified(false);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Globals.log(ex);
            if (_verifyPurchaseListener != null)
                _verifyPurchaseListener.verified(false);
        }
    }

    /**
     * Runs the same signature and expiry checks as validate, then sets Pro and strips ad UI. It
     * destroys native popups, drops the loaded interstitial, empties and hides the ad container,
     * and hides the remove-ads and try-for-free views. A null model makes verifyDigitalSignature
     * return false, so the method returns early.
     */
    public void validateAndRemoveAds(final Activity activity) {
        try {
            String text = FileUtilities.readFromCacheFile(activity, INAPP_FILE);
            Gson gson = new Gson();
            InAppModel inAppModel = gson.fromJson(text, new TypeToken<InAppModel>() {
            }.getType());

            if (!verifyDigitalSignature(activity, inAppModel))
                return;

            InAppOutModel inAppOutModel = gson.fromJson(inAppModel.Data, new TypeToken<InAppOutModel>() {
            }.getType());
            // Expires is epoch milliseconds. A record with Expires equal to the current time
            // passes this check here, whereas validate requires Expires to be strictly later.
            if (Long.parseLong(inAppOutModel.Expires) < System.currentTimeMillis())
                return;

            Globals.IsPro = true;
            NativePopup.destroyAll(false);
            Globals.InterstitialAdMob = null;

            if (activity != null) {
                RelativeLayout rel = activity.findViewById(R.id.ad);
                if (rel != null) {
                    if (rel.getChildCount() > 0)
                        rel.removeAllViews();
                    rel.setVisibility(View.GONE);
                }

                View tvRemoveAds = activity.findViewById(R.id.tvRemoveAds);
                if (tvRemoveAds != null)
                    tvRemoveAds.setVisibility(View.GONE);
                View tvTryForFree = activity.findViewById(R.id.tvTryForFree);
                if (tvTryForFree != null)
                    tvTryForFree.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Reads only the cached record, with no billing connection or network, so it can run before
     * any helper instance exists.
     */
    public static void setIsProBeforePush(final Context context) {
        try {
            Globals.IsPro = validate(context);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Returns true only when the file is non-empty, parses, its signature verifies, and Expires is
     * later than now. Any exception gives false.
     */
    private static boolean validate(final Context context) {
        boolean result = false;
        try {
            String text = FileUtilities.readFromCacheFile(context, INAPP_FILE);
            if (!text.isEmpty()) {
                Gson gson = new Gson();
                InAppModel inAppModel = gson.fromJson(text, new TypeToken<InAppModel>() {
                }.getType());

                if (null != inAppModel && verifyDigitalSignature(context, inAppModel)) {
                    InAppOutModel inAppOutModel = gson.fromJson(inAppModel.Data, new TypeToken<InAppOutModel>() {
                    }.getType());
                    if (null != inAppOutModel && Long.parseLong(inAppOutModel.Expires) > System.currentTimeMillis())
                        result = true;
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return result;
    }

    /**
     * SHA1withRSA is computed over the bytes of the Data string as getBytes() returns them, and
     * the signature is decoded as base64 without line wrapping. Any exception ends in false.
     */
    private static boolean verifyDigitalSignature(final Context context, InAppModel inAppModel) {
        boolean result = false;

        try {
            PublicKey publicKey = getPublicKey(context);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(inAppModel.Data.getBytes());
            byte[] signatureBytes = Base64.decode(inAppModel.Signature, Base64.NO_WRAP);
            result = signature.verify(signatureBytes);
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return result;
    }

    /**
     * Parses an X.509 certificate from the raw resource on every call and returns its public key,
     * or null if reading or parsing fails.
     */
    private static PublicKey getPublicKey(final Context context) {
        try {
            byte[] key = FileUtilities.readFileFromRawDirectory(context, R.raw.inapp_public);
            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
            InputStream in = new ByteArrayInputStream(key);
            Certificate cert = certFactory.generateCertificate(in);
            return cert.getPublicKey();
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return null;
    }

    /**
     * startConnection is asynchronous, so the listener fires later from onBillingSetupFinished,
     * with true only for an OK response. onBillingServiceDisconnected is empty, so no reconnect or
     * notification happens here.
     */
    private void checkBillingAvailability(CheckBillingAvailabilityListener checkBillingAvailabilityListener) {
        try {
            _billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    try {
                        checkBillingAvailabilityListener.available(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Purchase updates are ignored. Within this class, IsPro changes only through
     * checkAtAppResume, validateAndRemoveAds and setIsProBeforePush.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    /**
     * Called once the Pro state has been decided, on whichever thread finished the check.
     */
    public interface CheckAtAppResumeListener {
        public void isProReady();
    }

    public interface CheckBillingAvailabilityListener {
        public void available(boolean isAvailable);
    }

    /**
     * Receives the server verification result, or false on a non-200 status or an exception.
     */
    public interface VerifyPurchaseListener {
        public void verified(boolean isVerified);
    }
}
