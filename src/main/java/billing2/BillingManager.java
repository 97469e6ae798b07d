package billing2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import billing3.BillingInitializeException;
import billing3.BillingResponseException;
import billing3.BillingRuntimeException;
import billing3.ClearResultListener;
import billing3.Product;
import billing3.ProductStorage;
import billing3.PurchaseCallback;
import billing3.RetryLimitException;

import h8.d0_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Coordinates Play Billing for one app: connects the client, launches purchases, and consumes or
 * acknowledges each verified purchase. Results go to the per-launch callback when one is set,
 * otherwise to the callback given at construction.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    // The product of the purchase flow in progress. It is set by launchPurchaseFlow and cleared
    // once that flow ends in failure, cancellation, or after all consume and acknowledge requests
    // for a batch have answered.
    private Product pendingProduct;
    public static final BillingManager.BillingManagerCompanion companion = new BillingManager.BillingManagerCompanion(null);

    private final Context appContext;
    private final String key;
    private Map<String, PurchaseHistoryRecord> purchaseHistory;
    private final Inventory inventory;
    private final ProductStorage productStorage;
    private final LoadErrorRunnable logger;
    private BillingClient billingClient;
    private final ClearResultListener storeInitListener;
    private PurchaseCallback purchaseCallback;
    private final PurchaseCallback purchaseNotificationCallback;
    private final ExecutorService executor;
    private Future<?> queryFuture;
    private final Handler mainHandler;
    // Counts disconnects over the whole life of the manager. Nothing in this class resets it, so
    // reconnects made after a successful setup also use up the allowance.
    private AtomicInteger disconnectRetries;

    public final Product getPendingProduct() {
        return this.pendingProduct;
    }

    public BillingManager(final Context appContext, final String key, final boolean enableLogs, final Inventory inventory, final ClearResultListener storeInitListener, final ProductStorage productStorage, final PurchaseCallback purchaseNotificationCallback) {
        h8.r_2.e(appContext, "appContext");
        h8.r_2.e(key, "key");
        h8.r_2.e(inventory, "inventory");
        h8.r_2.e(storeInitListener, "storeInitListener");
        h8.r_2.e(productStorage, "productStorage");
        h8.r_2.e(purchaseNotificationCallback, "purchaseNotificationCallback");

        this.appContext = appContext;
        this.key = key;
        this.inventory = inventory;
        this.storeInitListener = storeInitListener;
        this.productStorage = productStorage;
        this.purchaseNotificationCallback = purchaseNotificationCallback;
        this.purchaseHistory = new LinkedHashMap<>();
        LoadErrorRunnable resultLogger;
        // Choose the logger once here. Every later call goes through it without checking the flag
        // again.
        if (enableLogs) {
            resultLogger = new BillingLogger();
        } else {
            resultLogger = new TouchListener();
        }
        this.logger = resultLogger;
        // A single thread means queued purchase queries run one after another, never in parallel.
        this.executor = Executors.newSingleThreadExecutor();
        // Query results are posted back to this handler, so inventory and purchase processing run
        // on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.disconnectRetries = new AtomicInteger(0);
    }

    private static final void onConsumeResult(final BillingManager manager, final ConsumeResponseListener onConsumeResponseListener, final BillingResult billingResult, final String purchaseToken) {
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(onConsumeResponseListener, "$onConsumeResponseListener");
        h8.r_2.e(billingResult, "billingResult");
        h8.r_2.e(purchaseToken, "purchaseToken");
        // Only response 0 reaches the listener. Any other code is logged as a warning, and the
        // caller hears nothing.
        if (billingResult.b() == 0) {
            onConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken);
        } else {
            LoadErrorRunnable managerLogger = manager.logger;
            String debugMessage = billingResult.a();
            h8.r_2.d(debugMessage, "getDebugMessage(...)");
            LoadErrorRunnable.Companion.warn$default(managerLogger, "BillingManager", debugMessage, null, 4, null);
        }
    }

    private static final void onBatchConsumeResult(final List results, final List purchases, final PurchasesBatchListener listener, final BillingResult result, final String purchaseToken) {
        h8.r_2.e(results, "$results");
        h8.r_2.e(purchases, "$purchases");
        h8.r_2.e(listener, "$listener");
        h8.r_2.e(result, "result");
        h8.r_2.e(purchaseToken, "<anonymous parameter 1>");
        // Results are appended in the order they arrive, which need not match the order of the
        // purchases. The listener fires once, when the count reaches the number of purchases
        // submitted.
        results.add(result);
        if (results.size() == purchases.size()) {
            listener.onConsumeFinished(purchases, results);
        }
    }

    // Gathers in-app purchases first and subscriptions second into one set, then hands the set to
    // onSuccess. A type whose query fails adds nothing, but the chain still completes.
    private final synchronized void queryCurrentPurchases(final g8.l_2<? super Set<? extends Purchase>, u7.s_2> onSuccess) {
        this.logger.debug("BillingManager", "getCurrentPurchases called");
        final HashSet purchasesResult = new HashSet<>();
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.queryPurchasesAsync(QueryPurchasesParams.a().setProductType("inapp").a(),
                (inappsResult, inappPurchases) -> onInappPurchasesResult(manager, purchasesResult, onSuccess, inappsResult, inappPurchases));
    }

    private static final void onInappPurchasesResult(final BillingManager manager, final HashSet purchasesResult, final g8.l_2 onSuccess, final BillingResult inappsResult, final List inappPurchases) {
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(purchasesResult, "$purchasesResult");
        h8.r_2.e(onSuccess, "$onSuccess");
        h8.r_2.e(inappsResult, "inappsResult");
        h8.r_2.e(inappPurchases, "inappPurchases");
        manager.logger.debug("BillingManager", "getCurrentPurchases INAPP results: " + inappPurchases.size());
        if (inappsResult.b() == 0) {
            purchasesResult.addAll((Collection) inappPurchases);
        }

        // When subscriptions are unsupported or the client is disconnected, only in-app purchases
        // are reported.
        if (manager.isSubscriptionSupported2()) {
            BillingClient client = manager.billingClient;
            if (client == null) {
                h8.r_2.p("playStoreBillingClient");
                client = null;
            }

            client.queryPurchasesAsync(QueryPurchasesParams.a().setProductType("subs").a(),
                    (subsResult, subsPurchases) -> onSubsPurchasesResult(purchasesResult, manager, onSuccess, subsResult, subsPurchases));
        } else {
            onSuccess.invoke(purchasesResult);
        }
    }

    private static final void onSubsPurchasesResult(final HashSet purchasesResult, final BillingManager manager, final g8.l_2 onSuccess, final BillingResult subsResult, final List subsPurchases) {
        h8.r_2.e(purchasesResult, "$purchasesResult");
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(onSuccess, "$onSuccess");
        h8.r_2.e(subsResult, "subsResult");
        h8.r_2.e(subsPurchases, "subsPurchases");
        if (subsResult.b() == 0) {
            purchasesResult.addAll((Collection) subsPurchases);
        }
        manager.logger.debug("BillingManager", "getCurrentPurchases SUBS results: " + subsPurchases.size());
        onSuccess.invoke(purchasesResult);
    }

    // Maps a purchase to a Product, preferring the stored product for each id. The order id and
    // purchase token are then copied onto it, with an empty string used when there is no order id.
    private final Product buildProductFromPurchase(final Purchase purchase) {
        List<String> productIds = purchase.c();
        h8.r_2.d(productIds, "getProducts(...)");
        Iterable<String> ids = productIds;
        ArrayList storedProducts = new ArrayList<>(v7.l_2.k(ids, 10));

        for (String id : ids) {
            ProductStorage storage = this.productStorage;
            h8.r_2.b(id);
            storedProducts.add(ProductStorage.FindProductHelper.findProduct(storage, id, 0, 2, null));
        }

        Product product = (Product) v7.l_2.t(storedProducts);
        // If the stored lookup gives null, build a bare Product that carries only the purchase's
        // first product id.
        if (product == null) {
            List<String> fallbackIds = purchase.c();
            h8.r_2.d(fallbackIds, "getProducts(...)");
            Object firstId = v7.l_2.s(fallbackIds);
            h8.r_2.d(firstId, "first(...)");
            product = new Product((String) firstId, null, null, null, 0.0F, null, null, null, null, 0L, null, null, null, null, null, null, 0, null, 262142, null);
        }

        String orderId = purchase.a();
        if (orderId == null) {
            orderId = "";
        } else {
            h8.r_2.b(orderId);
        }

        product.setOrderId(orderId);
        String purchaseToken = purchase.e();
        h8.r_2.d(purchaseToken, "getPurchaseToken(...)");
        product.setPurchaseToken(purchaseToken);
        return product;
    }

    private final void handleConsumablePurchase(final Purchase purchase, final g8.l_2<? super Purchase, u7.s_2> onSuccess, final g8.r_2<? super Purchase, ? super String, ? super Integer, ? super String, u7.s_2> onError) {
        this.logger.debug("BillingManager", "handleConsumablePurchaseAsync called for: " + purchase);
        // Consuming is keyed by the purchase token alone.
        ConsumeParams consumeParams = ConsumeParams.b().setPurchaseToken(purchase.e()).a();
        h8.r_2.d(consumeParams, "build(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumeOperationResult(manager, "handleConsumablePurchaseAsync", purchase, onSuccess, onError, billingResult, purchaseToken));
    }

    // Sends the consume result to one of two places. Code 0 goes to onSuccess. Any other code goes
    // to onError with the operation name, the response code and the debug message.
    private static final void onConsumeOperationResult(final BillingManager manager, final String operationName, final Purchase purchase, final g8.l_2 onSuccess, final g8.r_2 onError, final BillingResult billingResult, final String purchaseToken) {
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(operationName, "$operationName");
        h8.r_2.e(purchase, "$purchase");
        h8.r_2.e(onSuccess, "$onSuccess");
        h8.r_2.e(onError, "$onError");
        h8.r_2.e(billingResult, "billingResult");
        h8.r_2.e(purchaseToken, "<anonymous parameter 1>");
        if (billingResult.b() == 0) {
            manager.logger.debug("BillingManager", operationName + " success: " + purchase);
            onSuccess.invoke(purchase);
        } else {
            manager.logger.debug("BillingManager", operationName + " response is " + billingResult.a());
            Integer responseCode = billingResult.b();
            String debugMessage = billingResult.a();
            h8.r_2.d(debugMessage, "getDebugMessage(...)");
            onError.h(purchase, operationName, responseCode, debugMessage);
        }
    }

    private final void initBillingClient() {
        // The manager itself is the purchase-update listener, so every purchase result comes back
        // through onPurchasesUpdated.
        BillingClient client = BillingClient.newBuilder(this.appContext).b().setListener(this).a();
        h8.r_2.d(client, "build(...)");
        this.billingClient = client;
        this.connectToBillingService();
    }

    // Checks the purchase JSON and its signature against the key supplied at construction.
    // Whatever the verifier throws is rethrown unchanged.
    private final boolean verifyPurchaseSignature(final Purchase purchase) {
        try {
            PurchaseSignatureVerifier verifier = PurchaseSignatureVerifier.INSTANCE;
            String publicKey = this.key;
            String originalJson = purchase.b();
            h8.r_2.d(originalJson, "getOriginalJson(...)");
            String signature = purchase.f();
            h8.r_2.d(signature, "getSignature(...)");
            return verifier.verify(publicKey, originalJson, signature, this.logger);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Code -1 (service disconnected) starts a reconnect and counts as unsupported for this call.
    // Any other non-zero code is logged and also gives false.
    private final boolean isSubscriptionSupported2() {
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        BillingResult billingResult = client.isFeatureSupported("subscriptions");
        h8.r_2.d(billingResult, "isFeatureSupported(...)");
        switch (billingResult.b()) {
            case -1:
                this.connectToBillingService();
                break;
            case 0:
                return true;
            default:
                LoadErrorRunnable.Companion.warn$default(this.logger, "BillingManager", "isSubscriptionSupported() error: " + billingResult.a(), null, 4, null);
        }

        return false;
    }

    // Each notify method uses the per-launch callback if one is set. Otherwise it falls back to
    // the construction-time callback. Exactly one of the two is called.
    private final void notifyPurchaseAcknowledging(final Product product) {
        PurchaseCallback callback = this.purchaseCallback;
        u7.s_2 delivered;
        if (callback != null) {
            callback.onRestored(product);
            delivered = u7.s_2.a;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onRestored(product);
        }
    }

    private final void notifyPurchaseCancelled(final Product product) {
        PurchaseCallback callback = this.purchaseCallback;
        u7.s_2 delivered;
        if (callback != null) {
            callback.onPurchased(product);
            delivered = u7.s_2.a;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onPurchased(product);
        }
    }

    private final void notifyPurchaseFailed(final Product product, final Throwable throwable) {
        PurchaseCallback callback = this.purchaseCallback;
        u7.s_2 delivered;
        if (callback != null) {
            callback.onPurchaseFailed(product, throwable);
            delivered = u7.s_2.a;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onPurchaseFailed(product, throwable);
        }
    }

    private final void notifyPurchaseCompleted(final Product product) {
        PurchaseCallback callback = this.purchaseCallback;
        u7.s_2 delivered;
        if (callback != null) {
            callback.onAcknowledged(product);
            delivered = u7.s_2.a;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onAcknowledged(product);
        }
    }

    // Keeps purchases in state 1 whose signature verifies. State 2 is only logged. Each kept
    // purchase is then consumed or acknowledged, and the pending product is cleared once every
    // request has answered.
    private final void processPurchases(final Set<? extends Purchase> purchases) {
        this.logger.debug("BillingManager", "processPurchases called");
        HashSet validPurchases = new HashSet<>(purchases.size());
        this.logger.debug("BillingManager", "processPurchases newBatch content " + purchases);

        for (Purchase purchase : purchases) {
            if (purchase.d() == 1) {
                if (this.verifyPurchaseSignature(purchase)) {
                    validPurchases.add(purchase);
                } else {
                    this.inventory.remove(purchase);
                }
            } else if (purchase.d() == 2) {
                this.logger.debug("BillingManager", "Received a pending purchase of SKU: " + purchase.c());
            }
        }

        this.logger.debug("BillingManager", "processPurchases valid purchases: " + validPurchases);
        // Number of consume/acknowledge requests still waiting for a response
        final d0_2 outstandingOps = new d0_2();
        final class OnPurchaseSuccess extends h8.s_2 implements g8.l_2 {
            OnPurchaseSuccess() {
                super(1);
            }

            public final void handle(final Purchase purchase) {
                h8.r_2.e(purchase, "purchase");
                // On success, record the purchase and clear the product storage before telling the
                // caller.
                BillingManager.getInventory(BillingManager.this).add(purchase);
                BillingManager.getProductStorage(BillingManager.this).reset();
                // The product from the current launch is reused so the caller gets the same object
                // it passed in, now carrying the order id and token.
                Product product = BillingManager.this.getPendingProduct();
                if (product != null) {
                    String orderId = purchase.a();
                    if (orderId == null) {
                        orderId = "";
                    } else {
                        h8.r_2.b(orderId);
                    }
                    product.setOrderId(orderId);
                    String purchaseToken = purchase.e();
                    h8.r_2.d(purchaseToken, "getPurchaseToken(...)");
                    product.setPurchaseToken(purchaseToken);
                } else {
                    product = BillingManager.productFromPurchase(BillingManager.this, purchase);
                }

                BillingManager.notifyPurchaseCompletedStatic(BillingManager.this, product);
                outstandingOps.b--;
                BillingManager.finishIfDoneStatic(outstandingOps, BillingManager.this);
            }

            @Override
            public Object invoke(Object value) {
                this.handle((Purchase) value);
                return u7.s_2.a;
            }
        }
        final OnPurchaseSuccess onPurchaseSuccess = new OnPurchaseSuccess();
        final class OnPurchaseError extends h8.s_2 implements g8.r_2 {
            OnPurchaseError() {
                super(4);
            }

            public final void handle(final Purchase purchase, final String operationName, final int responseCode, final String debugMessage) {
                h8.r_2.e(purchase, "purchase");
                h8.r_2.e(operationName, "operationName");
                h8.r_2.e(debugMessage, "debugMessage");
                BillingManager manager = BillingManager.this;
                // A failed consume or acknowledge is reported as a purchase failure, and it still
                // counts toward finishing the batch.
                BillingManager.notifyPurchaseFailedStatic(manager, BillingManager.productFromPurchase(manager, purchase),
                        new BillingRuntimeException(operationName + " failed. Response code: " + responseCode + ". Message: " + debugMessage));
                outstandingOps.b--;
                BillingManager.finishIfDoneStatic(outstandingOps, BillingManager.this);
            }

            @Override
            public Object h(Object first, Object second, Object third, Object fourth) {
                this.handle((Purchase) first, (String) second, ((Number) third).intValue(), (String) fourth);
                return u7.s_2.a;
            }
        }
        final OnPurchaseError onPurchaseError = new OnPurchaseError();

        for (Purchase purchase : (HashSet<Purchase>) validPurchases) {
            Product product = this.buildProductFromPurchase(purchase);
            // Consumable products are always consumed. Other products are acknowledged only when
            // purchase.h() is false, and otherwise they trigger no request and no callback.
            if (product.isConsumable()) {
                ++outstandingOps.b;
                this.handleConsumablePurchase(purchase, onPurchaseSuccess, onPurchaseError);
            } else if (!purchase.h()) {
                ++outstandingOps.b;
                this.acknowledgePurchase(purchase, onPurchaseSuccess, onPurchaseError);
            }
        }
    }

    // Runs after every reply. When the last one has answered, the pending product is released.
    private static final void finishIfDone(final d0_2 outstandingOps, final BillingManager manager) {
        if (outstandingOps.b == 0) {
            manager.clearPendingProduct();
        }
    }

    // Default-argument bridge: bit 0 of the mask substitutes a no-op callback
    public static void queryPurchasesDefault(BillingManager manager, g8.a_2 onSuccess, int mask, Object marker) {
        // Bridge for default arguments: a mask with bit 0 set ignores onSuccess and uses the
        // shared no-op in its place.
        manager.queryPurchases((mask & 1) != 0 ? NoOpAction.instance : onSuccess);
    }

    private static final void runQueryPurchases(final BillingManager manager, final g8.a_2 onSuccess) {
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(onSuccess, "$onSuccess");
        // Runs on the single-thread executor. The results are handed back to the main thread by
        // PurchaseQueryCallback.
        manager.queryCurrentPurchases(new PurchaseQueryCallback(manager, onSuccess));
    }

    private static final void onSkuDetailsResult(final BillingManager manager, final String skuType, final g8.l_2 onSuccess, final g8.l_2 onFailure, final BillingResult billingResult, final List productDetailsList) {
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(skuType, "$skuType");
        h8.r_2.e(onSuccess, "$onSuccess");
        h8.r_2.e(onFailure, "$onFailure");
        h8.r_2.e(billingResult, "billingResult");
        h8.r_2.e(productDetailsList, "productDetailsList");
        // Code 0 passes the details list to onSuccess. Any other code is logged as an error, and
        // the whole BillingResult goes to onFailure.
        if (billingResult.b() == 0) {
            manager.logger.debug("BillingManager", "querySkuDetailsAsync onSuccess for " + skuType);
            onSuccess.invoke(productDetailsList);
        } else {
            manager.logger.debug("BillingManager", "querySkuDetailsAsync onFailure for " + skuType);
            LoadErrorRunnable managerLogger = manager.logger;
            String debugMessage = billingResult.a();
            h8.r_2.d(debugMessage, "getDebugMessage(...)");
            LoadErrorRunnable.Companion.error$default(managerLogger, "BillingManager", debugMessage, null, 4, null);
            onFailure.invoke(billingResult);
        }
    }

    public static final Handler getMainHandler(final BillingManager manager) {
        return manager.mainHandler;
    }

    public static final BillingClient getBillingClient(final BillingManager manager) {
        return manager.billingClient;
    }

    public static final Product productFromPurchase(final BillingManager manager, final Purchase purchase) {
        return manager.buildProductFromPurchase(purchase);
    }

    public static final ProductStorage getProductStorage(final BillingManager manager) {
        return manager.productStorage;
    }

    public static final void notifyPurchaseFailedStatic(final BillingManager manager, final Product product, final Throwable throwable) {
        manager.notifyPurchaseFailed(product, throwable);
    }

    public static final void notifyPurchaseCompletedStatic(final BillingManager manager, final Product product) {
        manager.notifyPurchaseCompleted(product);
    }

    public static final void processPurchasesStatic(final BillingManager manager, final Set purchases) {
        manager.processPurchases(purchases);
    }

    public static final void finishIfDoneStatic(final d0_2 counter, final BillingManager billingManager) {
        finishIfDone(counter, billingManager);
    }

    private final void acknowledgePurchase(final Purchase purchase, final g8.l_2<? super Purchase, u7.s_2> onSuccess, final g8.r_2<? super Purchase, ? super String, ? super Integer, ? super String, u7.s_2> onError) {
        this.logger.debug("BillingManager", "acknowledgePurchaseAsync called for: " + purchase);
        // The caller is notified before the acknowledge request is sent, so it hears about the
        // purchase even if acknowledging later fails.
        this.notifyPurchaseAcknowledging(this.buildProductFromPurchase(purchase));
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.b().setPurchaseToken(purchase.e()).a();
        h8.r_2.d(acknowledgeParams, "build(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.acknowledgePurchase(acknowledgeParams, billingResult -> onAcknowledgeOperationResult(manager, "acknowledgePurchaseAsync", purchase, onSuccess, onError, billingResult));
    }

    private static final void onAcknowledgeOperationResult(final BillingManager manager, final String operationName, final Purchase purchase, final g8.l_2 onSuccess, final g8.r_2 onError, final BillingResult billingResult) {
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(operationName, "$operationName");
        h8.r_2.e(purchase, "$purchase");
        h8.r_2.e(onSuccess, "$onSuccess");
        h8.r_2.e(onError, "$onError");
        h8.r_2.e(billingResult, "billingResult");
        if (billingResult.b() == 0) {
            manager.logger.debug("BillingManager", operationName + " success: " + purchase);
            onSuccess.invoke(purchase);
        } else {
            manager.logger.debug("BillingManager", operationName + " response is " + billingResult.a());
            Integer responseCode = billingResult.b();
            String debugMessage = billingResult.a();
            h8.r_2.d(debugMessage, "getDebugMessage(...)");
            onError.h(purchase, operationName, responseCode, debugMessage);
        }
    }

    private final void clearPendingProduct() {
        this.pendingProduct = null;
    }

    // Starts a connection only when client.e() is false. Returns true when an attempt was started.
    // The setup outcome arrives later in onBillingSetupFinished.
    private final boolean connectToBillingService() {
        this.logger.debug("BillingManager", "connectToPlayBillingService");
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        if (!client.e()) {
            client = this.billingClient;
            if (client == null) {
                h8.r_2.p("playStoreBillingClient");
                client = null;
            }

            client.startConnection(this);
            return true;
        } else {
            return false;
        }
    }

    public final void endConnection() {
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        client.c();
    }

    // The pending product and callback are stored before the details query so that both failure
    // paths and onPurchasesUpdated can reach them. The callback stays set after the flow ends.
    public final void launchPurchaseFlow(final Activity activity, final Product product, final String billingType, final PurchaseCallback purchaseCallback, final String oldPurchaseToken) {
        h8.r_2.e(activity, "activity");
        h8.r_2.e(product, "product");
        h8.r_2.e(billingType, "billingType");
        h8.r_2.e(purchaseCallback, "purchaseCallback");
        // When oldPurchaseToken is not null, the flow is launched as a subscription update of that
        // purchase.
        this.pendingProduct = product;
        this.purchaseCallback = purchaseCallback;
        final class SkuDetailsFailureHandler extends h8.s_2 implements g8.l_2 {
            SkuDetailsFailureHandler() {
                super(1);
            }

            public final void handle(final BillingResult it) {
                h8.r_2.e(it, "it");
                BillingRuntimeException exception = new BillingRuntimeException("Billing response code : " + it.b() + ". " + it.a());
                BillingManager.notifyPurchaseFailedStatic(BillingManager.this, product, exception);
            }

            @Override
            public Object invoke(Object value) {
                this.handle((BillingResult) value);
                return u7.s_2.a;
            }
        }
        // Only this product's sku is queried. ProductDetailsLauncher starts the flow once details
        // arrive.
        this.querySkuDetails(billingType, v7.l_2.b(product.getSku()), new ProductDetailsLauncher(product, oldPurchaseToken, this, activity), new SkuDetailsFailureHandler());
    }

    public final void queryPurchases(final g8.a_2<u7.s_2> onSuccess) {
        h8.r_2.e(onSuccess, "onSuccess");
        this.logger.debug("BillingManager", "queryPurchases called");
        // A newer query replaces one that is still queued or running. The older one is cancelled
        // with interruption, and its onSuccess may never run.
        Future<?> previousQuery = this.queryFuture;
        if (previousQuery != null) {
            previousQuery.cancel(true);
        }

        final BillingManager manager = this;
        this.queryFuture = this.executor.submit(() -> {
            runQueryPurchases(manager, onSuccess);
        });
    }

    public final void querySkuDetails(final String skuType, final List<String> skuList, final g8.l_2<? super List<ProductDetails>, u7.s_2> onSuccess, final g8.l_2<? super BillingResult, u7.s_2> onFailure) {
        h8.r_2.e(skuType, "skuType");
        h8.r_2.e(skuList, "skuList");
        h8.r_2.e(onSuccess, "onSuccess");
        h8.r_2.e(onFailure, "onFailure");
        Iterable<String> skus = skuList;
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>(v7.l_2.k(skus, 10));

        for (String sku : skus) {
            // Every sku is queried under the same product type.
            productList.add(QueryProductDetailsParams.Product.a().b(sku).c(skuType).a());
        }

        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.a().setProductList(productList);
        h8.r_2.d(queryProductDetailsParams, "setProductList(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.queryProductDetailsAsync(queryProductDetailsParams.a(),
                (billingResult, productDetailsList) -> onSkuDetailsResult(manager, skuType, onSuccess, onFailure, billingResult, productDetailsList));
    }

    public final void startDataSourceConnections() {
        this.logger.debug("BillingManager", "startDataSourceConnections");
        this.initBillingClient();
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        h8.r_2.e(billingResult, "billingResult");
        final int responseCode = billingResult.b();
        // Codes handled here: -1 means the service disconnected, 0 OK, 1 user cancelled, and 7
        // item already owned. All other codes go to default.
        switch (responseCode) {
            case -1:
                this.connectToBillingService();
                break;
            case 0:
                // The inventory update runs even when purchases is null. Only a non-null list is
                // processed.
                this.inventory.update(purchases);
                if (purchases != null) {
                    this.processPurchases(v7.l_2.M((Iterable) purchases));
                }
                break;
            case 1: {
                Product product = this.pendingProduct;
                if (product != null) {
                    this.notifyPurchaseCancelled(product);
                    this.clearPendingProduct();
                }
                break;
            }
            case 7: {
                String debugMessage = billingResult.a();
                h8.r_2.d(debugMessage, "getDebugMessage(...)");
                this.logger.debug("BillingManager", debugMessage);
                Product product = this.pendingProduct;
                if (product != null) {
                    // An owned purchase for which h() is false is not treated as a failure.
                    // Purchases are queried again so processing can finish it, and the pending
                    // product is kept for that pass.
                    final Purchase existingPurchase = this.inventory.findPurchase(product.getSku());
                    if (existingPurchase != null && !existingPurchase.h()) {
                        queryPurchasesDefault(this, null, 1, null);
                    } else {
                        String failureMessage = billingResult.a();
                        h8.r_2.d(failureMessage, "getDebugMessage(...)");
                        this.notifyPurchaseFailed(product, new BillingRuntimeException(failureMessage));
                        this.clearPendingProduct();
                    }
                }
                break;
            }
            default: {
                Product product = this.pendingProduct;
                if (product != null) {
                    String debugMessage = billingResult.a();
                    h8.r_2.d(debugMessage, "getDebugMessage(...)");
                    this.notifyPurchaseFailed(product, new BillingResponseException(responseCode, debugMessage));
                    this.clearPendingProduct();
                }
                break;
            }
        }

        this.logger.debug("BillingManager", "Set handling product to null");
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        // Only code 0 and code 3 (billing unavailable) reach storeInitListener. Any other code is
        // just logged, so the listener may never be called.
        h8.r_2.e(billingResult, "billingResult");
        int responseCode = billingResult.b();
        String debugMessage;
        switch (responseCode) {
            case 0:
                this.logger.debug("BillingManager", "onBillingSetupFinished successfully");
                this.storeInitListener.onSuccess();
                break;
            case 3:
                debugMessage = billingResult.a();
                h8.r_2.d(debugMessage, "getDebugMessage(...)");
                BillingInitializeException exception = new BillingInitializeException(responseCode, debugMessage);
                this.logger.error("BillingManager", debugMessage, exception);
                this.storeInitListener.onFailure(exception);
                break;
            default:
                debugMessage = billingResult.a();
                h8.r_2.d(debugMessage, "getDebugMessage(...)");
                this.logger.debug("BillingManager", debugMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.logger.debug("BillingManager", "onBillingServiceDisconnected");
        // Allows 20 reconnect attempts. The 21st disconnect reports RetryLimitException and does
        // not reconnect.
        if (this.disconnectRetries.incrementAndGet() <= 20) {
            this.connectToBillingService();
        } else {
            this.storeInitListener.onFailure(new RetryLimitException());
        }
    }

    public final void consumePurchase(final Purchase purchase, final ConsumeResponseListener onConsumeResponseListener) {
        h8.r_2.e(purchase, "purchase");
        h8.r_2.e(onConsumeResponseListener, "onConsumeResponseListener");
        ConsumeParams consumeParams = ConsumeParams.b().setPurchaseToken(purchase.e()).a();
        h8.r_2.d(consumeParams, "build(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            h8.r_2.p("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumeResult(manager, onConsumeResponseListener, billingResult, purchaseToken));
    }

    // Each purchase is consumed separately. The listener is called once per batch, with one result
    // for every reply that reaches it.
    public final void consumePurchases(final List<? extends Purchase> purchases, final PurchasesBatchListener listener) {
        h8.r_2.e(purchases, "purchases");
        h8.r_2.e(listener, "listener");
        final List results = new ArrayList<>();

        for (Purchase purchase : purchases) {
            this.consumePurchase(purchase, (result, purchaseToken) -> onBatchConsumeResult(results, purchases, listener, result, purchaseToken));
        }
    }

    public static final Inventory getInventory(final BillingManager manager) {
        return manager.inventory;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class BillingManagerCompanion {
        private BillingManagerCompanion() {
        }

        public BillingManagerCompanion(h8.j_2 constructorMarker) {
            this();
        }
    }

    // Receives the submitted purchases and the consume results collected for them.
    public interface PurchasesBatchListener {
        void onConsumeFinished(List<? extends Purchase> purchases, List<BillingResult> results);
    }
}
