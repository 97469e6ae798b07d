/*
 * Drives a Play Billing client for a set of products and keeps their purchases and SKU details in
 * an in-memory cache. initialize stores the products and creates the BillingManager, which must
 * exist before any other billing call. Once the connection succeeds, connect queries in-app and
 * subscription SKU details plus owned purchases, and reports setup as finished only after all
 * three are done. The purchase and consume methods read purchases from the cache and send work to
 * the manager. Acknowledgements pass through a wrapper that recomputes legality before forwarding
 * them.
 */
package billing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.l_2;

import app.billing.ProductTypesKt;

import billing2.BillingManager;
import billing2.Inventory;

import billing3.ActivityProvider;
import billing3.BillingException;
import billing3.BillingRuntimeException;
import billing3.ClearCallback;
import billing3.ClearResultListener;
import billing3.ContextMissingException;
import billing3.DefaultActivityProvider;
import billing3.Product;
import billing3.ProductStorage;
import billing3.PurchaseCallback;
import billing3.ResultCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class GoogleBillingProvider extends BaseGoogleBilling implements ProductStorage {
    /**
     * Assigned only in initialize. Every other billing call goes through
     * Intrinsics.throwUninitializedPropertyAccessException, which throws when this is still null.
     */
    private BillingManager billingManager;
    /**
     * True only after the startup query chain succeeds, and reset to false on a setup error.
     * isReady returns this.
     */
    private boolean connected;
    private final Application application;
    private final String key;
    private final boolean enablePending;
    /**
     * Together with subsLoaded and purchasesReady, gates the single startup success signal. These
     * flags are volatile, so writes made in billing callbacks become visible to other threads.
     */
    private volatile boolean inAppLoaded;
    private ProductStorage.StorageListener listener;
    private final Inventory productCache;
    private volatile boolean purchasesReady;
    /**
     * Set on both setup success and setup failure, so isInitialized means the setup attempt has
     * finished, not that it succeeded.
     */
    private boolean setupFinished;
    private volatile boolean subsLoaded;

    /**
     * Wraps a caller's PurchaseCallback so every acknowledgement is checked for legality before it
     * is forwarded. All other events pass through unchanged.
     */
    private final class PurchaseCallbackDelegate implements PurchaseCallback {
        private final PurchaseCallback delegate;

        public PurchaseCallbackDelegate(PurchaseCallback purchaseCallback) {
            Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
            this.delegate = purchaseCallback;
        }

        @Override
        public void onPurchased(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            delegate.onPurchased(product);
        }

        @Override
        public void onAcknowledged(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            // The purchased flag passed here is whether the cache holds a purchase for this SKU. A
            // non-"GPA" order with a cached purchase therefore becomes FAKE, and one without
            // becomes NOT_DETECTED.
            GoogleBillingProvider.this.updateProductState(product, GoogleBillingProvider.this.isExpired(product));

            // Only LEGAL products are reported as acknowledged. FAKE, NOT_DETECTED and any other
            // state are reported as invalidated.
            switch (product.getLegalityState()) {
                case LEGAL:
                    this.delegate.onAcknowledged(product);
                    break;
                case NOT_DETECTED:
                case FAKE:
                default:
                    this.delegate.onInvalidated(product);
                    break;
            }
        }

        @Override
        public void onPurchaseFailed(Product product, Throwable error) {
            Intrinsics.checkNotNullParameter(product, "product");
            Intrinsics.checkNotNullParameter(error, "error");
            this.delegate.onPurchaseFailed(product, error);
        }

        @Override
        public void onRestored(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            this.delegate.onRestored(product);
        }

        @Override
        public void onInvalidated(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            this.delegate.onInvalidated(product);
        }
    }

    /**
     * Kotlin default-arguments bridge. Bit 4 of mask replaces enablePending with false, and bit 8
     * replaces activityProvider with a default provider registered on the application.
     */
    public GoogleBillingProvider(Application application, String key, boolean enablePending, ActivityProvider activityProvider, int mask, DefaultConstructorMarker marker) {
        this(application, key, (mask & 4) != 0 ? false : enablePending, (mask & 8) != 0 ? createDefaultActivityProvider(application) : activityProvider);
    }

    public GoogleBillingProvider(Application application, String key, boolean enablePending, ActivityProvider activityProvider) {
        super(activityProvider);
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(activityProvider, "activityProvider");
        this.application = application;
        this.key = key;
        this.enablePending = enablePending;
        this.productCache = new Inventory();
    }

    /**
     * The provider is registered on the application so it can report the current activity that
     * purchase flows need.
     */
    private static ActivityProvider createDefaultActivityProvider(Application application) {
        DefaultActivityProvider activityProvider = new DefaultActivityProvider(null, 1, null);
        activityProvider.register(application);
        return activityProvider;
    }

    /**
     * Sends a BillingException with the response code and debug message to the startup callback
     * whenever a SKU details lookup fails.
     */
    private final void reportSkuDetailsError(ResultCallback resultCallback, BillingResult billingResult) {
        resultCallback.onError(new BillingException("can't get sku details, response = " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage()));
    }

    /**
     * Caches the returned details, marks the matching group ("inapp" or "subs") as loaded, then
     * checks whether all three startup conditions now hold.
     */
    private final void onSkuDetails(ResultCallback resultCallback, List<l_2> skuDetail, String skuType) {
        this.productCache.addSkuDetails(skuDetail);
        if (Intrinsics.areEqual(skuType, "inapp")) {
            this.inAppLoaded = true;
        } else if (Intrinsics.areEqual(skuType, "subs")) {
            this.subsLoaded = true;
        }
        notifySuccessIfReady(resultCallback);
    }

    /**
     * Marks setup as finished but not connected, then tells the registered storage listener, if
     * any, about the error.
     */
    private final void onSetupError(Throwable error) {
        this.connected = false;
        this.setupFinished = true;
        ProductStorage.StorageListener $this$onSetupError_u24lambda_u245 = this.listener;
        if ($this$onSetupError_u24lambda_u245 != null) {
            $this$onSetupError_u24lambda_u245.onStorageError(this, error);
        }
    }

    /**
     * Marks setup finished and connected, then tells the storage listener, if any, that the store
     * is ready.
     */
    private final void onSetupFinished() {
        this.connected = true;
        this.setupFinished = true;
        ProductStorage.StorageListener $this$onSetupFinished_u24lambda_u244 = this.listener;
        if ($this$onSetupFinished_u24lambda_u244 != null) {
            $this$onSetupFinished_u24lambda_u244.notifyStoreReady();
        }
    }

    /**
     * Runs the startup query and records the setup outcome before calling the caller's onInited or
     * onError, so isReady and isInitialized are already updated when those callbacks run.
     */
    private final void connect(Function0<Unit> onInited, Function1<? super Throwable, Unit> onError) {
        queryPurchases(new ResultCallback() {
            @Override
            public void onSuccess() {
                GoogleBillingProvider.this.onSetupFinished();
                onInited.invoke();
            }

            @Override
            public void onError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                GoogleBillingProvider.this.onSetupError(error);
                onError.invoke(error);
            }

        });
    }

    /**
     * Splits products into in-app (CONSUMABLE or NON_CONSUMABLE) and subscription groups. It
     * requests SKU details for each non-empty group and then queries owned purchases. The
     * callback's success depends on inAppLoaded, subsLoaded and purchasesReady all being true.
     */
    private final void queryPurchases(final ResultCallback callback) {
        Iterable $this$filterTo$iv$iv = products();
        Collection destination$iv$iv = new ArrayList();
        for (Object element$iv$iv : $this$filterTo$iv$iv) {
            Product it = (Product) element$iv$iv;
            if (it.getProductType() == Product.ProductType.CONSUMABLE || it.getProductType() == Product.ProductType.NON_CONSUMABLE) {
                destination$iv$iv.add(element$iv$iv);
            }
        }
        List<Product> consumableProducts = (List) destination$iv$iv;
        Iterable $this$filterTo$iv$iv2 = products();
        Collection destination$iv$iv2 = new ArrayList();
        for (Object element$iv$iv2 : $this$filterTo$iv$iv2) {
            Product product = (Product) element$iv$iv2;
            if (product.isSubscription())
                destination$iv$iv2.add(element$iv$iv2);
        }
        List<Product> subscriptionProducts = (List) destination$iv$iv2;
        boolean isInAppProductsEmpty = consumableProducts.isEmpty();
        boolean isSubscriptionProductsEmpty = subscriptionProducts.isEmpty();
        boolean hasSubscriptionProducts = !isSubscriptionProductsEmpty;
        // An empty group has nothing to load, so its flag starts true and success does not wait
        // for it. purchasesReady is reset so that a repeated call waits for a fresh purchase
        // query.
        this.inAppLoaded = isInAppProductsEmpty;
        this.subsLoaded = isSubscriptionProductsEmpty;
        this.purchasesReady = false;
        if (!isInAppProductsEmpty) {
            BillingManager manager = this.billingManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingManager");
                manager = null;
            }
            Iterable $this$map$iv = consumableProducts;
            Collection destination$iv$iv3 = new ArrayList(CollectionsKt.collectionSizeOrDefault($this$map$iv, 10));
            for (Object item$iv$iv : $this$map$iv) {
                destination$iv$iv3.add(((Product) item$iv$iv).getSku());
            }
            // Asks for "inapp" details for the in-app SKUs. Success feeds onSkuDetails, and
            // failure reports an error to the same callback.
            manager.querySkuDetails("inapp", (List) destination$iv$iv3, new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invokeTyped((List<l_2>)p1);
                    return Unit.INSTANCE;
                }

                public final void invokeTyped(List<l_2> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    onSkuDetails(callback, it, "inapp");
                }
            }, new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invokeTyped((BillingResult) p1);
                    return Unit.INSTANCE;
                }

                public final void invokeTyped(BillingResult it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    reportSkuDetailsError(callback, it);
                }
            });
        }
        if (hasSubscriptionProducts) {
            BillingManager manager = this.billingManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingManager");
                manager = null;
            }
            Iterable $this$map$iv2 = subscriptionProducts;
            Collection destination$iv$iv4 = new ArrayList(CollectionsKt.collectionSizeOrDefault($this$map$iv2, 10));
            for (Object item$iv$iv2 : $this$map$iv2) {
                destination$iv$iv4.add(((Product) item$iv$iv2).getSku());
            }
            // Same lookup for subscription SKUs under the "subs" type.
            manager.querySkuDetails("subs", (List) destination$iv$iv4, new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invokeTyped((List<l_2>)p1);
                    return Unit.INSTANCE;
                }

                public final void invokeTyped(List<l_2> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    onSkuDetails(callback, it, "subs");
                }
            }, new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invokeTyped((BillingResult) p1);
                    return Unit.INSTANCE;
                }

                public final void invokeTyped(BillingResult it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    reportSkuDetailsError(callback, it);
                }
            });
        }
        // Reports success as soon as both detail flags are true at this point, without checking
        // purchasesReady.
        if (this.inAppLoaded && this.subsLoaded) {
            callback.onSuccess();
        }
        BillingManager manager = this.billingManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingManager");
            manager = null;
        }
        // When the manager reports that owned purchases are loaded, the third flag is set and the
        // combined readiness check runs again.
        manager.queryPurchases(new Function0() {
            @Override
            public Object invoke() {
                invokeTyped();
                return Unit.INSTANCE;
            }

            public final void invokeTyped() {
                GoogleBillingProvider.this.purchasesReady = true;
                GoogleBillingProvider.this.notifySuccessIfReady(callback);
            }
        });
    }

    /**
     * Success fires only when the in-app details, the subscription details and the owned purchases
     * are all loaded, whichever arrives last.
     */
    private final void notifySuccessIfReady(ResultCallback $this$notifySuccessIfReady) {
        if (this.inAppLoaded && this.subsLoaded && this.purchasesReady) {
            $this$notifySuccessIfReady.onSuccess();
        }
    }

    /**
     * Consume result handler. A zero response code removes the product from the cache and calls
     * onConsumed. Any other code calls onError with the full billing result in the message. Both
     * callbacks may be null, and then nothing is reported.
     */
    private static final void handlePurchaseResult(GoogleBillingProvider this$0, Product $product, Function1 $onConsumed, Function2 $onError, BillingResult billingResult, String purchaseToken) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($product, "$product");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(purchaseToken, "<anonymous parameter 1>");
        if (billingResult.getResponseCode() == 0) {
            this$0.productCache.removeProduct($product.getSku());
            if ($onConsumed != null) {
                $onConsumed.invoke($product);
                return;
            }
            return;
        }
        if ($onError != null) {
            $onError.invoke($product, new BillingRuntimeException("Consume response code: " + billingResult));
        }
    }

    /**
     * Looks up a product by SKU and index in the cache only. It does not query the billing
     * service.
     */
    @Override
    public Product findProduct(String sku, int index) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        return this.productCache.findProduct(sku, index);
    }


    @Override
    public boolean isReady() {
        return this.connected;
    }

    /**
     * Requires a non-empty product list and throws IllegalArgumentException otherwise. The
     * products are appended to the stored list before the manager is created, because the later
     * startup query reads that list.
     */
    @Override
    public void initialize(List<Product> productsList, PurchaseCallback purchaseNotificationCallback, Function0<Unit> onInited, Function1<? super Throwable, Unit> onError) {
        Intrinsics.checkNotNullParameter(productsList, "productsList");
        Intrinsics.checkNotNullParameter(purchaseNotificationCallback, "purchaseNotificationCallback");
        Intrinsics.checkNotNullParameter(onInited, "onInited");
        Intrinsics.checkNotNullParameter(onError, "onError");
        if (!productsList.isEmpty()) {
            products().addAll(productsList);
            // The manager reports the connection outcome here. A failure records the setup error
            // and calls onError. A success starts the detail and purchase queries through connect,
            // which decides when onInited runs.
            this.billingManager = new BillingManager(this.application, this.key, this.enablePending, this.productCache, new ClearResultListener() {
                @Override
                public void onFailure(Throwable error) {
                    Intrinsics.checkNotNullParameter(error, "error");
                    GoogleBillingProvider.this.onSetupError(error);
                    onError.invoke(error);
                }

                @Override
                public void onSuccess() {
                    GoogleBillingProvider.this.connect(onInited, onError);
                }
            }, this, new PurchaseCallbackDelegate(purchaseNotificationCallback));
            // The connection is started only after billingManager is assigned, because the
            // connection callbacks reach methods that require it.
            this.billingManager.startDataSourceConnections();
            return;
        }
        throw new IllegalArgumentException("sku list is empty".toString());
    }

    /**
     * A blank SKU throws IllegalArgumentException. When no activity is available, the failure goes
     * to the callback instead of being thrown. Otherwise the manager launches the flow, with the
     * SKU type derived from the product type and the callback wrapped for legality checks.
     */
    @Override
    public void launchPurchaseFlow(Product product, PurchaseCallback purchaseCallback, String source, Map<String, String> map, String proxyUserId) {
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
        Intrinsics.checkNotNullParameter(source, "source");
        if (!(!StringsKt.isBlank(product.getSku()))) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        Activity activity = activity();
        if (activity == null) {
            purchaseCallback.onPurchaseFailed(product, new ContextMissingException());
            return;
        }
        BillingManager manager = this.billingManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingManager");
            manager = null;
        }
        manager.launchPurchaseFlow(activity, product, ProductTypesKt.toSkuType(product.getProductType()), new PurchaseCallbackDelegate(purchaseCallback), proxyUserId);
    }

    /**
     * Always returns false, so this provider never claims an activity result.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Holds a single listener. A new call replaces the previous one, and null removes it.
     */
    @Override
    public void addListener(ProductStorage.StorageListener l) {
        this.listener = l;
    }

    @Override
    public boolean isInitialized() {
        return this.setupFinished;
    }

    // Replaces the product list with the cached products, if there are any.
    @Override
    public void clear2(){
        Collection receiver$iv$iv = (Collection)productCache.getAllProducts();
        if(!receiver$iv$iv.isEmpty()){
            // The list is cleared before refilling, so it ends up holding exactly the cached
            // products, with no duplicates of earlier entries.
            products().clear();

            products().addAll(receiver$iv$iv);
        }
    }

    /**
     * Consumes the cached purchase for this product's SKU. If the cache holds no purchase for that
     * SKU, neither onConsumed nor onError is invoked.
     */
    @Override
    public void consumeProduct(Product product, Function1<? super Product, Unit> onConsumed, Function2<? super Product, ? super Throwable, Unit> onError) {
        Intrinsics.checkNotNullParameter(product, "product");
        Purchase purchase = productCache.getPurchase(product.getSku());
        if (purchase != null) {
            BillingManager manager = this.billingManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingManager");
                manager = null;
            }
            final Product productToConsume = product;
            manager.consumePurchase(purchase, (billingResult, string) -> handlePurchaseResult(GoogleBillingProvider.this, productToConsume, onConsumed, onError, billingResult, string));
        }
    }

    /**
     * Collects CONSUMABLE products that have a cached purchase, together with those purchases.
     * With none to consume, onCleared runs at once. Otherwise the whole batch is consumed and
     * reported through ConsumeCompletionCallback.
     */
    @Override
    public void consumeAllPurchases(final Function0<Unit> onCleared, final Function1<? super Throwable, Unit> onError) {
        Intrinsics.checkNotNullParameter(onCleared, "onCleared");
        Intrinsics.checkNotNullParameter(onError, "onError");
        Iterable iterable = (Iterable) products();
        Collection consumableProduct = new ArrayList();
        for (Object element$iv$iv : iterable) {
            Product it = (Product) element$iv$iv;
            if (Product.ProductType.CONSUMABLE == it.getProductType() && isExpired(it)) {
                consumableProduct.add(element$iv$iv);
            }
        }
        List<Product> consumables = (List) consumableProduct;
        Collection destination$iv$iv = new ArrayList();
        for (Object element$iv$iv2 : consumables) {
            Product it2 = (Product) element$iv$iv2;
            Purchase purchase = productCache.getPurchase(it2.getSku());
            if (purchase != null) {
                destination$iv$iv.add(purchase);
            }
        }
        Collection $this$filterNotNullTo$iv$iv = destination$iv$iv;
        if ($this$filterNotNullTo$iv$iv.isEmpty()) {
            onCleared.invoke();
            return;
        }
        BillingManager manager = this.billingManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingManager");
            manager = null;
        }
        manager.consumePurchases((List) $this$filterNotNullTo$iv$iv, new ConsumeCompletionCallback(onCleared, onError));
    }

    /**
     * Returns true exactly when the cache holds a purchase for the product's SKU. Consume and
     * legality checks depend on this test.
     */
    @Override
    public boolean isExpired(Product product) {
        Intrinsics.checkNotNullParameter(product, "product");
        return productCache.getPurchase(product.getSku()) != null;
    }

    /**
     * Submits every cached purchase for consumption and reports per-item failures or overall
     * completion to the listener through ConsumeListenerCallback.
     */
    @Override
    public void queryOwnedPurchases(ClearCallback listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        BillingManager manager = this.billingManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingManager");
            manager = null;
        }
        manager.consumePurchases(this.productCache.getPurchases(), new ConsumeListenerCallback(listener));
    }

    /**
     * Ends the manager's connection and empties the product list, so initialize has to run again
     * before further use. It throws if initialize never created the manager.
     */
    @Override
    public void endConnection() {
        BillingManager billingManager;
        BillingManager manager = this.billingManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingManager");
            billingManager = null;
        } else {
            billingManager = manager;
        }
        billingManager.endConnection();
        products().clear();
    }

}
