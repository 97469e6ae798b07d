/*
 * Wraps a Play Billing BillingClient for purchasing, restoring, consuming and acknowledging
 * products, and reports results to listener objects. startDataSourceConnections builds the client
 * with this object as its listener, so connection events and purchase updates all come back here.
 * A purchase starts in launchPurchaseFlow, which stores the product and callback as shared state
 * and hands the looked-up details to ProductDetailsLauncher to open the billing screen. Successful
 * updates and queryPurchases results both end in processPurchases, which checks signatures,
 * consumes or acknowledges each valid purchase and notifies either the per-flow callback or the
 * fallback one. Every method that touches the client requires startDataSourceConnections to have
 * run first.
 */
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

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    // Product of the flow in progress: set by launchPurchaseFlow, cleared on a failed or cancelled
    // update, or when processPurchases' count of outstanding consume/acknowledge requests returns
    // to zero; while non-null, success handling writes purchase ids onto it instead of building a
    // new Product.
    private Product pendingProduct;
    public static final BillingManager.BillingManagerCompanion companion = new BillingManager.BillingManagerCompanion(null);

    private final Context appContext;
    // Public key handed to PurchaseSignatureVerifier for every purchase whose d() is 1.
    private final String key;
    private Map<String, PurchaseHistoryRecord> purchaseHistory;
    private final Inventory inventory;
    private final ProductStorage productStorage;
    // Either BillingLogger or TouchListener, chosen once by enableLogs in the constructor; every
    // log call in this class goes through it.
    private final LoadErrorRunnable logger;
    private BillingClient billingClient;
    // Hears about setup success, setup code 3 and exceeding the reconnect limit; other setup codes
    // are only logged, so it is not told about them.
    private final ClearResultListener storeInitListener;
    // Callback of the latest launchPurchaseFlow; nothing here clears it, so once set it receives
    // every later notification in place of purchaseNotificationCallback.
    private PurchaseCallback purchaseCallback;
    // Used only while purchaseCallback is null, for example for purchases found by queryPurchases
    // before any flow has been launched.
    private final PurchaseCallback purchaseNotificationCallback;
    // Single worker thread, so submitted purchase queries start one at a time in submission order.
    private final ExecutorService executor;
    // Last submitted query task, kept so that the next queryPurchases call can cancel it.
    private Future<?> queryFuture;
    // Bound to the main looper; PurchaseQueryCallback uses it to run purchase processing on the
    // main thread.
    private final Handler mainHandler;
    // Counts disconnects for the whole life of this object; nothing here resets it, not even a
    // successful setup, so the limit of 20 applies to the total, not to one outage.
    private AtomicInteger disconnectRetries;

    public final Product getPendingProduct() {
        return this.pendingProduct;
    }

    // Throws for a null in any reference argument; no client exists yet, so
    // startDataSourceConnections must be called before any billing call.
    public BillingManager(final Context appContext, final String key, final boolean enableLogs, final Inventory inventory, final ClearResultListener storeInitListener, final ProductStorage productStorage, final PurchaseCallback purchaseNotificationCallback) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(inventory, "inventory");
        Intrinsics.checkNotNullParameter(storeInitListener, "storeInitListener");
        Intrinsics.checkNotNullParameter(productStorage, "productStorage");
        Intrinsics.checkNotNullParameter(purchaseNotificationCallback, "purchaseNotificationCallback");

        this.appContext = appContext;
        this.key = key;
        this.inventory = inventory;
        this.storeInitListener = storeInitListener;
        this.productStorage = productStorage;
        this.purchaseNotificationCallback = purchaseNotificationCallback;
        this.purchaseHistory = new LinkedHashMap<>();
        LoadErrorRunnable resultLogger;
        if (enableLogs) {
            resultLogger = new BillingLogger();
        } else {
            resultLogger = new TouchListener();
        }
        this.logger = resultLogger;
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.disconnectRetries = new AtomicInteger(0);
    }

    // Reply handler for consumePurchase: only a code-0 result reaches the caller's listener; any
    // other code is logged as a warning and the listener is not called, so consumePurchases never
    // counts that reply.
    private static final void onConsumeResult(final BillingManager manager, final ConsumeResponseListener onConsumeResponseListener, final BillingResult billingResult, final String purchaseToken) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(onConsumeResponseListener, "$onConsumeResponseListener");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
        if (billingResult.b() == 0) {
            onConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken);
        } else {
            LoadErrorRunnable managerLogger = manager.logger;
            String debugMessage = billingResult.a();
            Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
            LoadErrorRunnable.Companion.warn$default(managerLogger, "BillingManager", debugMessage, null, 4, null);
        }
    }

    // Shared by every lambda of one consumePurchases call: results are appended in arrival order,
    // which need not match the purchases order, and the listener fires when the counts are equal,
    // e.g. with 3 purchases on the third successful reply.
    private static final void onBatchConsumeResult(final List results, final List purchases, final PurchasesBatchListener listener, final BillingResult result, final String purchaseToken) {
        Intrinsics.checkNotNullParameter(results, "$results");
        Intrinsics.checkNotNullParameter(purchases, "$purchases");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(purchaseToken, "<anonymous parameter 1>");
        results.add(result);
        if (results.size() == purchases.size()) {
            listener.onConsumeFinished(purchases, results);
        }
    }

    // Gathers owned purchases in two async steps: an in-app query first, then a subscription query
    // when supported, and hands the merged set to onSuccess after the last step; synchronized
    // covers only sending the first request, since the replies are handled later in the static
    // handlers below.
    private final synchronized void queryCurrentPurchases(final Function1<? super Set<? extends Purchase>, Unit> onSuccess) {
        this.logger.debug("BillingManager", "getCurrentPurchases called");
        // One HashSet is passed through both steps, so a purchase equal to one already added is
        // kept once.
        final HashSet purchasesResult = new HashSet<>();
        BillingClient client = this.billingClient;
        // throwUninitializedPropertyAccessException always throws, so the null assignment is never
        // reached; the same guard precedes every client use in this class.
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.queryPurchasesAsync(QueryPurchasesParams.a().setProductType("inapp").a(),
                (inappsResult, inappPurchases) -> onInappPurchasesResult(manager, purchasesResult, onSuccess, inappsResult, inappPurchases));
    }

    // A failed in-app query adds nothing but does not stop the chain, so onSuccess may get only
    // subscription purchases, or an empty set when both queries fail.
    private static final void onInappPurchasesResult(final BillingManager manager, final HashSet purchasesResult, final Function1 onSuccess, final BillingResult inappsResult, final List inappPurchases) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(purchasesResult, "$purchasesResult");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        Intrinsics.checkNotNullParameter(inappsResult, "inappsResult");
        Intrinsics.checkNotNullParameter(inappPurchases, "inappPurchases");
        manager.logger.debug("BillingManager", "getCurrentPurchases INAPP results: " + inappPurchases.size());
        if (inappsResult.b() == 0) {
            purchasesResult.addAll((Collection) inappPurchases);
        }

        // isSubscriptionSupported2 may start a reconnect and return false; then only the in-app
        // results are delivered this round.
        if (manager.isSubscriptionSupported2()) {
            BillingClient client = manager.billingClient;
            if (client == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
                client = null;
            }

            client.queryPurchasesAsync(QueryPurchasesParams.a().setProductType("subs").a(),
                    (subsResult, subsPurchases) -> onSubsPurchasesResult(purchasesResult, manager, onSuccess, subsResult, subsPurchases));
        } else {
            onSuccess.invoke(purchasesResult);
        }
    }

    // Last step of the chain: merges the subscription results on code 0 and passes the combined
    // set on; from queryPurchases, onSuccess is a PurchaseQueryCallback.
    private static final void onSubsPurchasesResult(final HashSet purchasesResult, final BillingManager manager, final Function1 onSuccess, final BillingResult subsResult, final List subsPurchases) {
        Intrinsics.checkNotNullParameter(purchasesResult, "$purchasesResult");
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        Intrinsics.checkNotNullParameter(subsResult, "subsResult");
        Intrinsics.checkNotNullParameter(subsPurchases, "subsPurchases");
        if (subsResult.b() == 0) {
            purchasesResult.addAll((Collection) subsPurchases);
        }
        manager.logger.debug("BillingManager", "getCurrentPurchases SUBS results: " + subsPurchases.size());
        onSuccess.invoke(purchasesResult);
    }

    // Maps a purchase to a Product: each product id is looked up in productStorage but only the
    // first lookup result is used, e.g. ids [a, b] with a not found and b found still give a bare
    // Product for a. An empty id list makes first throw NoSuchElementException. The order id
    // (empty string when null) and the purchase token are then set on the returned object.
    private final Product buildProductFromPurchase(final Purchase purchase) {
        List<String> productIds = purchase.c();
        Intrinsics.checkNotNullExpressionValue(productIds, "getProducts(...)");
        Iterable<String> ids = productIds;
        ArrayList storedProducts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));

        for (String id : ids) {
            ProductStorage storage = this.productStorage;
            Intrinsics.checkNotNull(id);
            storedProducts.add(ProductStorage.FindProductHelper.findProduct(storage, id, 0, 2, null));
        }

        Product product = (Product) CollectionsKt.firstOrNull(storedProducts);
        if (product == null) {
            List<String> fallbackIds = purchase.c();
            Intrinsics.checkNotNullExpressionValue(fallbackIds, "getProducts(...)");
            Object firstId = CollectionsKt.first(fallbackIds);
            Intrinsics.checkNotNullExpressionValue(firstId, "first(...)");
            // Only the id is supplied; every other field takes the constructor's defaults.
            product = new Product((String) firstId, null, null, null, 0.0F, null, null, null, null, 0L, null, null, null, null, null, null, 0, null, 262142, null);
        }

        String orderId = purchase.a();
        if (orderId == null) {
            orderId = "";
        } else {
            Intrinsics.checkNotNull(orderId);
        }

        product.setOrderId(orderId);
        String purchaseToken = purchase.e();
        Intrinsics.checkNotNullExpressionValue(purchaseToken, "getPurchaseToken(...)");
        product.setPurchaseToken(purchaseToken);
        return product;
    }

    // Consumes by purchase token; onConsumeOperationResult then calls onSuccess on code 0, or
    // onError with the purchase, operation name, code and debug message. processPurchases passes
    // its counting handlers here.
    private final void handleConsumablePurchase(final Purchase purchase, final Function1<? super Purchase, Unit> onSuccess, final Function4<? super Purchase, ? super String, ? super Integer, ? super String, Unit> onError) {
        this.logger.debug("BillingManager", "handleConsumablePurchaseAsync called for: " + purchase);
        ConsumeParams consumeParams = ConsumeParams.b().setPurchaseToken(purchase.e()).a();
        Intrinsics.checkNotNullExpressionValue(consumeParams, "build(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumeOperationResult(manager, "handleConsumablePurchaseAsync", purchase, onSuccess, onError, billingResult, purchaseToken));
    }

    // operationName appears both in the log line and in the error passed on, so it becomes part of
    // the BillingRuntimeException message that processPurchases builds.
    private static final void onConsumeOperationResult(final BillingManager manager, final String operationName, final Purchase purchase, final Function1 onSuccess, final Function4 onError, final BillingResult billingResult, final String purchaseToken) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(operationName, "$operationName");
        Intrinsics.checkNotNullParameter(purchase, "$purchase");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        Intrinsics.checkNotNullParameter(onError, "$onError");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(purchaseToken, "<anonymous parameter 1>");
        if (billingResult.b() == 0) {
            manager.logger.debug("BillingManager", operationName + " success: " + purchase);
            onSuccess.invoke(purchase);
        } else {
            manager.logger.debug("BillingManager", operationName + " response is " + billingResult.a());
            Integer responseCode = billingResult.b();
            String debugMessage = billingResult.a();
            Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
            onError.invoke(purchase, operationName, responseCode, debugMessage);
        }
    }

    // Registers this object as the purchases-updated listener, so results of every billing flow
    // arrive in onPurchasesUpdated, then starts connecting.
    private final void initBillingClient() {
        BillingClient client = BillingClient.newBuilder(this.appContext).b().setListener(this).a();
        Intrinsics.checkNotNullExpressionValue(client, "build(...)");
        this.billingClient = client;
        this.connectToBillingService();
    }

    // Checks the purchase's original JSON against its signature with the configured key; anything
    // thrown is rethrown unchanged through sneakyThrow, so it propagates out of processPurchases
    // and stops the remaining purchases in that batch.
    private final boolean verifyPurchaseSignature(final Purchase purchase) {
        try {
            PurchaseSignatureVerifier verifier = PurchaseSignatureVerifier.INSTANCE;
            String publicKey = this.key;
            String originalJson = purchase.b();
            Intrinsics.checkNotNullExpressionValue(originalJson, "getOriginalJson(...)");
            String signature = purchase.f();
            Intrinsics.checkNotNullExpressionValue(signature, "getSignature(...)");
            return verifier.verify(publicKey, originalJson, signature, this.logger);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Only code 0 counts as supported; on code -1 a reconnect is started and false is returned, so
    // the subscription query is skipped for that round; other codes are logged as warnings.
    private final boolean isSubscriptionSupported2() {
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        BillingResult billingResult = client.isFeatureSupported("subscriptions");
        Intrinsics.checkNotNullExpressionValue(billingResult, "isFeatureSupported(...)");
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

    // Each notify method here sends to purchaseCallback when one is set and to
    // purchaseNotificationCallback otherwise; delivered stays null only when there is no
    // purchaseCallback. This one calls onRestored, and acknowledgePurchase uses it before sending
    // the acknowledgement.
    private final void notifyPurchaseAcknowledging(final Product product) {
        PurchaseCallback callback = this.purchaseCallback;
        Unit delivered;
        if (callback != null) {
            callback.onRestored(product);
            delivered = Unit.INSTANCE;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onRestored(product);
        }
    }

    // Calls onPurchased; onPurchasesUpdated uses it for code 1.
    private final void notifyPurchaseCancelled(final Product product) {
        PurchaseCallback callback = this.purchaseCallback;
        Unit delivered;
        if (callback != null) {
            callback.onPurchased(product);
            delivered = Unit.INSTANCE;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onPurchased(product);
        }
    }

    // Calls onPurchaseFailed; used for a failed details query, a missing details match, a failed
    // consume or acknowledgement, and failing purchase updates.
    private final void notifyPurchaseFailed(final Product product, final Throwable throwable) {
        PurchaseCallback callback = this.purchaseCallback;
        Unit delivered;
        if (callback != null) {
            callback.onPurchaseFailed(product, throwable);
            delivered = Unit.INSTANCE;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onPurchaseFailed(product, throwable);
        }
    }

    // Calls onAcknowledged; processPurchases uses it after a consume or an acknowledgement
    // succeeds.
    private final void notifyPurchaseCompleted(final Product product) {
        PurchaseCallback callback = this.purchaseCallback;
        Unit delivered;
        if (callback != null) {
            callback.onAcknowledged(product);
            delivered = Unit.INSTANCE;
        } else {
            delivered = null;
        }

        if (delivered == null) {
            this.purchaseNotificationCallback.onAcknowledged(product);
        }
    }

    // Purchases whose d() is 1 are kept only with a valid signature and removed from inventory
    // otherwise; d() of 2 is only logged as pending and other values are ignored. Each kept
    // purchase whose Product is consumable is consumed; any other kept purchase is acknowledged
    // only when h() is false, so one with h() true gets no request and no notification.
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
        final Ref.IntRef outstandingOps = new Ref.IntRef();
        // Success handler shared by every consume and acknowledge of this batch; inventory and
        // storage are updated before the notification is sent.
        final class OnPurchaseSuccess extends Lambda implements Function1 {
            OnPurchaseSuccess() {
                super(1);
            }

            public final void handle(final Purchase purchase) {
                Intrinsics.checkNotNullParameter(purchase, "purchase");
                BillingManager.getInventory(BillingManager.this).add(purchase);
                BillingManager.getProductStorage(BillingManager.this).reset();
                // While a flow is pending its Product is reused, so every success in this batch
                // writes its order id and token onto that same object; with no flow a Product is
                // rebuilt from the purchase.
                Product product = BillingManager.this.getPendingProduct();
                if (product != null) {
                    String orderId = purchase.a();
                    if (orderId == null) {
                        orderId = "";
                    } else {
                        Intrinsics.checkNotNull(orderId);
                    }
                    product.setOrderId(orderId);
                    String purchaseToken = purchase.e();
                    Intrinsics.checkNotNullExpressionValue(purchaseToken, "getPurchaseToken(...)");
                    product.setPurchaseToken(purchaseToken);
                } else {
                    product = BillingManager.productFromPurchase(BillingManager.this, purchase);
                }

                BillingManager.notifyPurchaseCompletedStatic(BillingManager.this, product);
                // Decremented only after notifying, so the pending product is still set during the
                // callback and is cleared by finishIfDone only after the last outstanding request.
                outstandingOps.element--;
                BillingManager.finishIfDoneStatic(outstandingOps, BillingManager.this);
            }

            @Override
            public Object invoke(Object value) {
                this.handle((Purchase) value);
                return Unit.INSTANCE;
            }
        }
        final OnPurchaseSuccess onPurchaseSuccess = new OnPurchaseSuccess();
        // Failure handler: reports for a Product rebuilt from the purchase rather than the pending
        // one, e.g. "acknowledgePurchaseAsync failed. Response code: 6. Message: m", and still
        // counts the request as finished so the pending product can be cleared.
        final class OnPurchaseError extends Lambda implements Function4 {
            OnPurchaseError() {
                super(4);
            }

            public final void handle(final Purchase purchase, final String operationName, final int responseCode, final String debugMessage) {
                Intrinsics.checkNotNullParameter(purchase, "purchase");
                Intrinsics.checkNotNullParameter(operationName, "operationName");
                Intrinsics.checkNotNullParameter(debugMessage, "debugMessage");
                BillingManager manager = BillingManager.this;
                BillingManager.notifyPurchaseFailedStatic(manager, BillingManager.productFromPurchase(manager, purchase),
                        new BillingRuntimeException(operationName + " failed. Response code: " + responseCode + ". Message: " + debugMessage));
                outstandingOps.element--;
                BillingManager.finishIfDoneStatic(outstandingOps, BillingManager.this);
            }

            @Override
            public Object invoke(Object first, Object second, Object third, Object fourth) {
                this.handle((Purchase) first, (String) second, ((Number) third).intValue(), (String) fourth);
                return Unit.INSTANCE;
            }
        }
        final OnPurchaseError onPurchaseError = new OnPurchaseError();

        // Each increment happens before its request is sent; a batch that sends no request never
        // reaches finishIfDone, so pendingProduct keeps its value.
        for (Purchase purchase : (HashSet<Purchase>) validPurchases) {
            Product product = this.buildProductFromPurchase(purchase);
            if (product.isConsumable()) {
                ++outstandingOps.element;
                this.handleConsumablePurchase(purchase, onPurchaseSuccess, onPurchaseError);
            } else if (!purchase.h()) {
                ++outstandingOps.element;
                this.acknowledgePurchase(purchase, onPurchaseSuccess, onPurchaseError);
            }
        }
    }

    // Clears pendingProduct once the counter reaches zero; e.g. with two requests, the first reply
    // takes it from 2 to 1 and does nothing, the second takes it to 0 and clears.
    private static final void finishIfDone(final Ref.IntRef outstandingOps, final BillingManager manager) {
        if (outstandingOps.element == 0) {
            manager.clearPendingProduct();
        }
    }

    // Default-argument bridge: bit 0 of the mask substitutes a no-op callback
    public static void queryPurchasesDefault(BillingManager manager, Function0 onSuccess, int mask, Object marker) {
        manager.queryPurchases((mask & 1) != 0 ? NoOpAction.instance : onSuccess);
    }

    // Runs on the executor thread and only sends the async queries; the merged set comes back
    // through PurchaseQueryCallback, which moves the handling to the main thread.
    private static final void runQueryPurchases(final BillingManager manager, final Function0 onSuccess) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        manager.queryCurrentPurchases(new PurchaseQueryCallback(manager, onSuccess));
    }

    // On code 0 the whole details list goes to onSuccess, even when it is empty or lacks a
    // requested id, and ProductDetailsLauncher deals with a missing match; any other code is
    // logged as an error and the BillingResult goes to onFailure.
    private static final void onSkuDetailsResult(final BillingManager manager, final String skuType, final Function1 onSuccess, final Function1 onFailure, final BillingResult billingResult, final List productDetailsList) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(skuType, "$skuType");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        Intrinsics.checkNotNullParameter(onFailure, "$onFailure");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(productDetailsList, "productDetailsList");
        if (billingResult.b() == 0) {
            manager.logger.debug("BillingManager", "querySkuDetailsAsync onSuccess for " + skuType);
            onSuccess.invoke(productDetailsList);
        } else {
            manager.logger.debug("BillingManager", "querySkuDetailsAsync onFailure for " + skuType);
            LoadErrorRunnable managerLogger = manager.logger;
            String debugMessage = billingResult.a();
            Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
            LoadErrorRunnable.Companion.error$default(managerLogger, "BillingManager", debugMessage, null, 4, null);
            onFailure.invoke(billingResult);
        }
    }

    // Static accessors through which the helper classes of this package reach private fields and
    // methods of a manager.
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

    public static final void finishIfDoneStatic(final Ref.IntRef counter, final BillingManager billingManager) {
        finishIfDone(counter, billingManager);
    }

    // Sends the onRestored notification before the request, so listeners hear about the purchase
    // even if the acknowledgement later fails; the Product is rebuilt again by the success or
    // error handler.
    private final void acknowledgePurchase(final Purchase purchase, final Function1<? super Purchase, Unit> onSuccess, final Function4<? super Purchase, ? super String, ? super Integer, ? super String, Unit> onError) {
        this.logger.debug("BillingManager", "acknowledgePurchaseAsync called for: " + purchase);
        this.notifyPurchaseAcknowledging(this.buildProductFromPurchase(purchase));
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.b().setPurchaseToken(purchase.e()).a();
        Intrinsics.checkNotNullExpressionValue(acknowledgeParams, "build(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.acknowledgePurchase(acknowledgeParams, billingResult -> onAcknowledgeOperationResult(manager, "acknowledgePurchaseAsync", purchase, onSuccess, onError, billingResult));
    }

    // Same success/error split as onConsumeOperationResult, except that the acknowledge reply
    // carries no purchase token.
    private static final void onAcknowledgeOperationResult(final BillingManager manager, final String operationName, final Purchase purchase, final Function1 onSuccess, final Function4 onError, final BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(operationName, "$operationName");
        Intrinsics.checkNotNullParameter(purchase, "$purchase");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        Intrinsics.checkNotNullParameter(onError, "$onError");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.b() == 0) {
            manager.logger.debug("BillingManager", operationName + " success: " + purchase);
            onSuccess.invoke(purchase);
        } else {
            manager.logger.debug("BillingManager", operationName + " response is " + billingResult.a());
            Integer responseCode = billingResult.b();
            String debugMessage = billingResult.a();
            Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
            onError.invoke(purchase, operationName, responseCode, debugMessage);
        }
    }

    private final void clearPendingProduct() {
        this.pendingProduct = null;
    }

    // Starts a connection only when the client's e() returns false, returning true in that case;
    // callers here ignore the result, and the outcome arrives in onBillingSetupFinished or
    // onBillingServiceDisconnected.
    private final boolean connectToBillingService() {
        this.logger.debug("BillingManager", "connectToPlayBillingService");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        if (!client.e()) {
            client = this.billingClient;
            if (client == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
                client = null;
            }

            client.startConnection(this);
            return true;
        } else {
            return false;
        }
    }

    // Calls c() on the client; requires startDataSourceConnections to have run and leaves the
    // disconnect count and pending product as they are.
    public final void endConnection() {
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        client.c();
    }

    // Product and purchaseCallback are stored before the details query, because onPurchasesUpdated
    // and the success handlers read them later; a second call before the first flow ends replaces
    // both. Only the product's sku is queried, with billingType as its product type.
    public final void launchPurchaseFlow(final Activity activity, final Product product, final String billingType, final PurchaseCallback purchaseCallback, final String oldPurchaseToken) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(billingType, "billingType");
        Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
        this.pendingProduct = product;
        this.purchaseCallback = purchaseCallback;
        // Turns a failed details query into a failure notification, e.g. code 2 with message m
        // gives "Billing response code : 2. m".
        final class SkuDetailsFailureHandler extends Lambda implements Function1 {
            SkuDetailsFailureHandler() {
                super(1);
            }

            public final void handle(final BillingResult it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BillingRuntimeException exception = new BillingRuntimeException("Billing response code : " + it.b() + ". " + it.a());
                BillingManager.notifyPurchaseFailedStatic(BillingManager.this, product, exception);
            }

            @Override
            public Object invoke(Object value) {
                this.handle((BillingResult) value);
                return Unit.INSTANCE;
            }
        }
        this.querySkuDetails(billingType, CollectionsKt.listOf(product.getSku()), new ProductDetailsLauncher(product, oldPurchaseToken, this, activity), new SkuDetailsFailureHandler());
    }

    // Cancels the previous task with interruption, then queues a new one; cancelling stops only a
    // task that has not yet sent its queries, so an earlier task that already sent them still
    // delivers its results and runs its own onSuccess.
    public final void queryPurchases(final Function0<Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        this.logger.debug("BillingManager", "queryPurchases called");
        Future<?> previousQuery = this.queryFuture;
        if (previousQuery != null) {
            previousQuery.cancel(true);
        }

        final BillingManager manager = this;
        this.queryFuture = this.executor.submit(() -> {
            runQueryPurchases(manager, onSuccess);
        });
    }

    // Builds one product entry per sku, all with the same type skuType, and sends them in one
    // query whose reply is handled by onSkuDetailsResult.
    public final void querySkuDetails(final String skuType, final List<String> skuList, final Function1<? super List<ProductDetails>, Unit> onSuccess, final Function1<? super BillingResult, Unit> onFailure) {
        Intrinsics.checkNotNullParameter(skuType, "skuType");
        Intrinsics.checkNotNullParameter(skuList, "skuList");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        Intrinsics.checkNotNullParameter(onFailure, "onFailure");
        Iterable<String> skus = skuList;
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(skus, 10));

        for (String sku : skus) {
            productList.add(QueryProductDetailsParams.Product.a().b(sku).c(skuType).a());
        }

        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.a().setProductList(productList);
        Intrinsics.checkNotNullExpressionValue(queryProductDetailsParams, "setProductList(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.queryProductDetailsAsync(queryProductDetailsParams.a(),
                (billingResult, productDetailsList) -> onSkuDetailsResult(manager, skuType, onSuccess, onFailure, billingResult, productDetailsList));
    }

    // Must run before any other method that uses the client, since that is the only place it is
    // created.
    public final void startDataSourceConnections() {
        this.logger.debug("BillingManager", "startDataSourceConnections");
        this.initBillingClient();
    }

    // Receives every flow result because this object is the client's listener; codes 1, 7 and the
    // default branch act only while a flow is pending, so an update with no flow in progress is
    // never reported as a failure.
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        final int responseCode = billingResult.b();
        switch (responseCode) {
            // Only reconnects; the pending product stays set and no callback fires.
            case -1:
                this.connectToBillingService();
                break;
            case 0:
                // inventory.update is called even when purchases is null, before the null check
                // that guards processing.
                this.inventory.update(purchases);
                if (purchases != null) {
                    this.processPurchases(CollectionsKt.toSet((Iterable) purchases));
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
            // When inventory already holds a purchase for the sku whose h() is false, a fresh
            // purchase query is run so processPurchases can consume or acknowledge it and report
            // through the success path; otherwise the flow fails with the debug message.
            case 7: {
                String debugMessage = billingResult.a();
                Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
                this.logger.debug("BillingManager", debugMessage);
                Product product = this.pendingProduct;
                if (product != null) {
                    final Purchase existingPurchase = this.inventory.findPurchase(product.getSku());
                    if (existingPurchase != null && !existingPurchase.h()) {
                        queryPurchasesDefault(this, null, 1, null);
                    } else {
                        String failureMessage = billingResult.a();
                        Intrinsics.checkNotNullExpressionValue(failureMessage, "getDebugMessage(...)");
                        this.notifyPurchaseFailed(product, new BillingRuntimeException(failureMessage));
                        this.clearPendingProduct();
                    }
                }
                break;
            }
            // Any other code, e.g. 6, fails the pending flow with a BillingResponseException
            // carrying that code and the debug message.
            default: {
                Product product = this.pendingProduct;
                if (product != null) {
                    String debugMessage = billingResult.a();
                    Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
                    this.notifyPurchaseFailed(product, new BillingResponseException(responseCode, debugMessage));
                    this.clearPendingProduct();
                }
                break;
            }
        }

        this.logger.debug("BillingManager", "Set handling product to null");
    }

    // Only codes 0 and 3 reach storeInitListener; any other code is only logged, so the listener
    // receives neither success nor failure for it.
    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.b();
        String debugMessage;
        switch (responseCode) {
            case 0:
                this.logger.debug("BillingManager", "onBillingSetupFinished successfully");
                this.storeInitListener.onSuccess();
                break;
            case 3:
                debugMessage = billingResult.a();
                Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
                BillingInitializeException exception = new BillingInitializeException(responseCode, debugMessage);
                this.logger.error("BillingManager", debugMessage, exception);
                this.storeInitListener.onFailure(exception);
                break;
            default:
                debugMessage = billingResult.a();
                Intrinsics.checkNotNullExpressionValue(debugMessage, "getDebugMessage(...)");
                this.logger.debug("BillingManager", debugMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.logger.debug("BillingManager", "onBillingServiceDisconnected");
        // incrementAndGet returns 1 on the first disconnect, so reconnects are tried for counts 1
        // to 20; the 21st disconnect and every later one report RetryLimitException instead.
        if (this.disconnectRetries.incrementAndGet() <= 20) {
            this.connectToBillingService();
        } else {
            this.storeInitListener.onFailure(new RetryLimitException());
        }
    }

    // Consumes a purchase for callers outside processPurchases: inventory is not changed and no
    // purchase notification is sent; only code-0 replies reach onConsumeResponseListener.
    public final void consumePurchase(final Purchase purchase, final ConsumeResponseListener onConsumeResponseListener) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        Intrinsics.checkNotNullParameter(onConsumeResponseListener, "onConsumeResponseListener");
        ConsumeParams consumeParams = ConsumeParams.b().setPurchaseToken(purchase.e()).a();
        Intrinsics.checkNotNullExpressionValue(consumeParams, "build(...)");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
            client = null;
        }

        final BillingManager manager = this;
        client.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumeResult(manager, onConsumeResponseListener, billingResult, purchaseToken));
    }

    // Sends one consume per purchase without waiting for earlier replies; the shared results list
    // lets onBatchConsumeResult fire the listener once all have succeeded. An empty list sends
    // nothing and never calls the listener.
    public final void consumePurchases(final List<? extends Purchase> purchases, final PurchasesBatchListener listener) {
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Intrinsics.checkNotNullParameter(listener, "listener");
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

        public BillingManagerCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    // Called once per consumePurchases batch with the input list and its code-0 results, in
    // arrival order.
    public interface PurchasesBatchListener {
        void onConsumeFinished(List<? extends Purchase> purchases, List<BillingResult> results);
    }
}
