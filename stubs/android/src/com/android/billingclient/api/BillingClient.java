// Stand-in for Google Play Billing (not served here): connects (OK), supports subscriptions while its product
// catalogue can be read (else FEATURE_NOT_SUPPORTED), reads that catalogue from the JSON file named by the system
// property "billing.catalogue" (default stubs/billing-catalogue.json, relative to the working directory) and
// answers unpaid: no purchases, and every billing flow ends USER_CANCELED. Only a test's own addTestPurchase call
// adds a purchase. Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingClient {
    /**
     * A subset of the real response codes, with the library's values; codes such as
     * ITEM_ALREADY_OWNED or NETWORK_ERROR are never answered here.
     */
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final Set<BillingClient> connectedClients = Collections.newSetFromMap(new WeakHashMap<>());

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the purchase is owned from now on and is reported to every connected client's listener. */
    public static void addTestPurchase(Purchase purchase) {
        List<BillingClient> clients;
        synchronized (BillingClient.class) {
            testPurchases.add(purchase);
            clients = new ArrayList<>(connectedClients);
        }
        for (BillingClient client : clients)
            client.main.post(() -> client.listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
    }

    /** Test hook: forgets the purchases the tests added. */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (BillingClient.class) {
            connected = true;
            connectedClients.add(this);
        }
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            connected = false;
            connectedClients.remove(this);
        }
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        // Any feature other than subscriptions answers FEATURE_NOT_SUPPORTED here, while the real
        // client recognizes further feature types and asks the Play service about them.
        if (!FeatureType.SUBSCRIPTIONS.equals(feature))
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
        try {
            readCatalogue();
            return result(BillingResponseCode.OK, "");
        } catch (Exception ex) {
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Catalogue unreadable: " + ex);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!connected) {
            main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        BillingResult res;
        try {
            for (ProductDetails pd : readCatalogue())
                for (QueryProductDetailsParams.Product p : params.productList)
                    if (p.productId.equals(pd.getProductId()) && p.productType.equals(pd.getProductType()))
                        found.add(pd);
            res = result(BillingResponseCode.OK, "");
        } catch (Exception ex) {
            res = result(BillingResponseCode.ERROR, "Catalogue unreadable: " + ex);
        }
        BillingResult finalRes = res;
        main.post(() -> responseListener.onProductDetailsResponse(finalRes, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!connected) {
            main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        BillingResult res;
        try {
            // A purchase's type is known only through the catalogue file, so a test purchase whose
            // product is missing there, or has another type, is never listed; the real client
            // lists every owned purchase of the asked type.
            List<ProductDetails> catalogue = readCatalogue();
            synchronized (BillingClient.class) {
                for (Purchase purchase : testPurchases)
                    if (hasProductOfType(purchase, catalogue, params.productType))
                        owned.add(purchase);
            }
            res = result(BillingResponseCode.OK, "");
        } catch (Exception ex) {
            res = result(BillingResponseCode.ERROR, "Catalogue unreadable: " + ex);
        }
        BillingResult finalRes = res;
        main.post(() -> responseListener.onQueryPurchasesResponse(finalRes, owned));
    }

    /** Checks the request; a valid one opens the (imagined) Play sheet, which the user leaves: USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            boolean offerFound = false;
            if (p.productDetails.getSubscriptionOfferDetails() != null)
                for (ProductDetails.SubscriptionOfferDetails offer : p.productDetails.getSubscriptionOfferDetails())
                    offerFound |= offer.getOfferToken().equals(p.offerToken);
            if (ProductType.SUBS.equals(p.productDetails.getProductType()) && !offerFound)
                return result(BillingResponseCode.DEVELOPER_ERROR, "Offer token is required for subscriptions");
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Acknowledging only sets the flag of each test purchase with this token, so later queries
        // show it acknowledged; nothing leaves the process, unlike the real client, which reports
        // the acknowledgement to Play.
        BillingResult res = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        if (!connected)
            res = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        else
            synchronized (BillingClient.class) {
                for (Purchase purchase : testPurchases)
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.acknowledge();
                        res = result(BillingResponseCode.OK, "");
                    }
            }
        BillingResult finalRes = res;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(finalRes));
    }

    private static boolean hasProductOfType(Purchase purchase, List<ProductDetails> catalogue, String type) {
        for (String id : purchase.getProducts())
            for (ProductDetails pd : catalogue)
                if (pd.getProductId().equals(id) && pd.getProductType().equals(type))
                    return true;
        return false;
    }

    private static List<ProductDetails> readCatalogue() throws Exception {
        String path = System.getProperty("billing.catalogue", "stubs/billing-catalogue.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            List<ProductDetails> list = new Gson().fromJson(reader, new TypeToken<List<ProductDetails>>() {
            }.getType());
            return list != null ? list : new ArrayList<>();
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            // The context is only null-checked and not kept; the real client uses it to bind to
            // the Play billing service.
            if (context == null)
                throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchasesEnabled)
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }
}
