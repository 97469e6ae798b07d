// Stand-in for Google Play Billing's BillingClient (not served). It answers as the store does for an
// account that has bought nothing: the connection succeeds, product details come back with the
// prices a test set (testSetProduct) or plain defaults, no purchases are owned and every purchase
// flow ends unpaid (USER_CANCELED). Only a test's own call (testAddPurchase) gives the account a
// purchase; the stand-in signs it (SHA1withRSA) with a key pair of its own, made at run time, so the
// app's signature check stays in force. newBuilder(..).b() = enablePendingPurchases, a() = build,
// e() = isReady, c() = endConnection.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private static KeyPair signingKeys;

    private static final Map<String, ProductDetails> testProducts = new HashMap<>();
    private static final Map<String, Purchase> ownedByToken = new LinkedHashMap<>();
    private static final Map<String, String> typeByToken = new HashMap<>();
    private static final List<BillingClient> connectedClients = new ArrayList<>();
    private static int orderCount;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile boolean closed;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the Play Billing builder keeps it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test only: the store's answer for this product id. A null period makes it a one-time ("inapp") product; a null introPeriod leaves out the intro phase. */
    public static synchronized void testSetProduct(String productId, String currency, long priceMicros, String period, long introPriceMicros, String introPeriod) {
        testProducts.put(productId, details(productId, currency, priceMicros, period, introPriceMicros, introPeriod));
    }

    /** Test only: the account now owns this product, bought and not yet acknowledged; connected clients are told as Play tells them. */
    public static Purchase testAddPurchase(String productType, String productId) {
        Purchase purchase;
        List<BillingClient> clients;
        synchronized (BillingClient.class) {
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA.3300-0000-0000-" + String.format(Locale.US, "%05d", ++orderCount))
                        .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false);
                purchase = sign(json);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            ownedByToken.put(purchase.e(), purchase);
            typeByToken.put(purchase.e(), productType);
            clients = new ArrayList<>(connectedClients);
        }
        for (BillingClient client : clients) {
            client.post(() -> client.listener.onPurchasesUpdated(new BillingResult(OK, ""), Collections.singletonList(purchase)));
        }
        return purchase;
    }

    /** Test only: forgets the test products, every purchase and the clients connected so far. */
    public static synchronized void testReset() {
        testProducts.clear();
        ownedByToken.clear();
        typeByToken.clear();
        connectedClients.clear();
    }

    public boolean e() {
        return connected;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            if (closed) {
                stateListener.onBillingSetupFinished(new BillingResult(SERVICE_DISCONNECTED, "Client is closed"));
                return;
            }
            connected = true;
            synchronized (BillingClient.class) {
                if (!connectedClients.contains(this)) {
                    connectedClients.add(this);
                }
            }
            stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    public void c() {
        connected = false;
        closed = true;
        synchronized (BillingClient.class) {
            connectedClients.remove(this);
        }
    }

    /**
     * Every feature reports OK here while connected, whereas Play answers per feature and can
     * report FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return status(OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        if (connected) {
            // Any product id gets details here, configured or invented from defaults, whereas Play
            // leaves out ids that are not set up for the app.
            for (QueryProductDetailsParams.Product product : params.productList) {
                found.add(answerFor(product.productId, product.productType));
            }
        }
        BillingResult result = status(OK, "");
        post(() -> detailsListener.onProductDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : connected ? ownedByToken.values() : Collections.<Purchase>emptyList()) {
                if (params.productType.equals(typeByToken.get(purchase.e()))) {
                    found.add(purchase);
                }
            }
        }
        BillingResult result = status(OK, "");
        post(() -> purchasesListener.onQueryPurchasesResponse(result, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The user is never charged here: an owned product answers ITEM_ALREADY_OWNED, any other USER_CANCELED.
        boolean owned = owns(params.productDetailsParamsList.get(0).productDetails.d());
        BillingResult outcome = status(owned ? ITEM_ALREADY_OWNED : USER_CANCELED, owned ? "Item is already owned." : "User canceled the purchase.");
        post(() -> listener.onPurchasesUpdated(outcome, null));
        return status(OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean consumed = false;
        synchronized (BillingClient.class) {
            if (connected && ownedByToken.remove(params.purchaseToken) != null) {
                typeByToken.remove(params.purchaseToken);
                consumed = true;
            }
        }
        BillingResult result = status(consumed ? OK : ITEM_NOT_OWNED, consumed ? "" : "Item is not owned by the user.");
        post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        boolean acknowledged = false;
        synchronized (BillingClient.class) {
            Purchase purchase = ownedByToken.get(params.purchaseToken);
            if (connected && purchase != null) {
                try {
                    ownedByToken.put(params.purchaseToken, sign(new JSONObject(purchase.b()).put("acknowledged", true)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                acknowledged = true;
            }
        }
        BillingResult result = status(acknowledged ? OK : ITEM_NOT_OWNED, acknowledged ? "" : "Item is not owned by the user.");
        post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(result));
    }

    // A disconnected client answers SERVICE_DISCONNECTED whatever was asked.
    private BillingResult status(int code, String message) {
        return connected ? new BillingResult(code, message) : new BillingResult(SERVICE_DISCONNECTED, "Service disconnected.");
    }

    // Play answers on the main thread.
    private void post(Runnable answer) {
        mainHandler.post(answer);
    }

    private static synchronized boolean owns(String productId) {
        for (Purchase purchase : ownedByToken.values()) {
            if (purchase.c().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized ProductDetails answerFor(String productId, String productType) {
        ProductDetails configured = testProducts.get(productId);
        if (configured != null && configured.getProductType().equals(productType)) {
            return configured;
        }
        if (!"subs".equals(productType)) {
            return details(productId, "USD", 4_990_000L, null, 0L, null);
        }
        // Defaults: a period read from the id, and a one-week intro phase for introductory offers.
        String period = productId.contains("week") ? "P1W" : productId.contains("year") ? "P1Y" : "P1M";
        long micros = productId.contains("week") ? 2_990_000L : productId.contains("year") ? 29_990_000L : 9_990_000L;
        return details(productId, "USD", micros, period, 990_000L, productId.contains("introductory") ? "P1W" : null);
    }

    private static ProductDetails details(String productId, String currency, long priceMicros, String period, long introPriceMicros, String introPeriod) {
        if (period == null) {
            return new ProductDetails(productId, "inapp", null, new ProductDetails.OneTimePurchaseOfferDetails(format(priceMicros, currency), priceMicros, currency));
        }
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        if (introPeriod != null) {
            phases.add(new ProductDetails.PricingPhase(format(introPriceMicros, currency), introPriceMicros, currency, introPeriod));
        }
        phases.add(new ProductDetails.PricingPhase(format(priceMicros, currency), priceMicros, currency, period));
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails("offer-" + productId, Collections.emptyList(), phases);
        return new ProductDetails(productId, "subs", Collections.singletonList(offer), null);
    }

    private static String format(long micros, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        return format.format(micros / 1_000_000.0);
    }

    private static Purchase sign(JSONObject json) throws JSONException {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            if (signingKeys == null) {
                signingKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            signer.initSign(signingKeys.getPrivate());
            String data = json.toString();
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return new Purchase(data, Base64.getEncoder().encodeToString(signer.sign()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private boolean pendingPurchasesEnabled;
        private PurchasesUpdatedListener listener;

        public Builder b() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only pending purchases are checked here; Play Billing's build also throws when no
         * listener is set, while this stub builds a client whose listener is null.
         */
        public BillingClient a() {
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }
}
