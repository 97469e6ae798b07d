/*
 * Coordinates purchasing on top of a store T: it logs every purchase event, tracks trial
 * subscriptions and clears a recorded cancellation after startup. Construction makes the store the
 * first member of a CompositeProductStorage, then calls restorePurchases. Its success calls
 * onStoreInited, then initialize, whose success runs clearCancelledPurchases. Errors at either
 * stage reach the outer listener's onStorageError with the store as source. Purchase callbacks are
 * wrapped so logging and storage resets happen before the caller's callback. The remaining
 * ProductPurchaser methods delegate straight to the store.
 */
package billing3;

import analytics.PurchaseEventSink;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public class PurchaseController<T extends ProductStore> implements ProductPurchaser {

    /**
     * Records a cancelled sku and whether its cancellation is pending; it is read at startup and
     * cleared once a clear succeeds.
     */
    private CancelStorage cancelStorage;
    private final T storeResolver;
    private final List<Product> products;
    private final PurchaserInitListener purchaserInitListener;
    private final PurchaseEventSink logger;
    /**
     * Holds the active trial's sku and end time. It is written when a trial subscription is
     * acknowledged, then checked and cleared after initialization.
     */
    private final ActiveSubscriptionStorage activeSubscriptionStorage;
    /**
     * Sits between the composite storage and the outer listener, so every initialization success
     * also runs the expiry check.
     */
    private final PurchaserInitListener internalListener;
    private final CompositeProductStorage compositeStorage;

    public PurchaseController(
            CancelStorage cancelStorage,
            T storeResolver,
            List<Product> products,
            PurchaserInitListener purchaserInitListener,
            PurchaseEventSink logger,
            ActiveSubscriptionStorage activeSubscriptionStorage,
            PurchaseCallback purchaseNotificationCallback,
            final ProductStorage storage
    ) {
        Intrinsics.checkNotNullParameter(cancelStorage, "cancelStorage");
        Intrinsics.checkNotNullParameter(storeResolver, "storeResolver");
        Intrinsics.checkNotNullParameter(products, "products");
        Intrinsics.checkNotNullParameter(purchaserInitListener, "purchaserInitListener");
        Intrinsics.checkNotNullParameter(logger, "logger");
        Intrinsics.checkNotNullParameter(activeSubscriptionStorage, "activeSubscriptionStorage");
        Intrinsics.checkNotNullParameter(purchaseNotificationCallback, "purchaseNotificationCallback");
        final CompositeProductStorage compositeProductStorage;

        this.cancelStorage = cancelStorage;
        this.storeResolver = storeResolver;
        this.products = products;
        this.purchaserInitListener = purchaserInitListener;
        this.logger = logger;
        this.activeSubscriptionStorage = activeSubscriptionStorage;

        // Captured by the anonymous listener below so its callbacks reach this controller.
        PurchaseController purchaseController = this;

        this.internalListener = new PurchaserInitListener() {
            public void onInitError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                purchaseController.getPurchaserInitListener().onInitError(error);
            }

            public void onInitialized() {
                purchaseController.getPurchaserInitListener().onInitialized();
                // Runs after the outer listener is told, every time onInitialized arrives.
                purchaseController.checkExpiredSubscription();
            }

            public void onStorageError(ProductStorage storage, Throwable error) {
                Intrinsics.checkNotNullParameter(storage, "storage");
                Intrinsics.checkNotNullParameter(error, "error");
                purchaseController.getPurchaserInitListener().onStorageError(storage, error);
            }
        };

        // Created after internalListener exists because the composite keeps it; its constructor
        // also registers the composite as the store's listener.
        compositeProductStorage = new CompositeProductStorage(storeResolver, this.internalListener);

        this.compositeStorage = compositeProductStorage;

        // With a null extra storage, the store is the composite's only member.
        if (storage != null) {
            compositeProductStorage.addStorage(storage);
        }

        // Turns restorePurchases failures into storage errors attributed to the store.
        final class StoreInitErrorHandler extends Lambda implements Function1 {

            StoreInitErrorHandler() {
                super(1);
            }

            public final void handleError(Throwable it) {
                Intrinsics.checkNotNullParameter(it, "it");
                PurchaseController<T> controller = PurchaseController.this;
                PurchaseController.reportError(controller, controller.getStoreResolver(), it);
            }

            @Override
            public Object invoke(Object o) {
                this.handleError((Throwable) o);
                return Unit.INSTANCE;
            }
        }

        // Mask 4 drops the map, so restored purchases are logged with source "purchases_update"
        // and no extras. This call comes last, after all fields are assigned, because its
        // callbacks read them.
        purchaseController.storeResolver.restorePurchases(products, new PurchaseCallbackWrapper(purchaseNotificationCallback, "purchases_update", null, 4, null), new StoreInitedAction(this), new StoreInitErrorHandler());
    }

    /**
     * These static bridges let the function-reference and callback classes reach private members;
     * each one simply forwards.
     */
    public static final void runClearCancelled(PurchaseController controller) {
        controller.clearCancelledPurchases();
    }

    public static final ActiveSubscriptionStorage getActiveSubscriptionStorage(PurchaseController controller) {
        return controller.activeSubscriptionStorage;
    }

    public static final CompositeProductStorage getCompositeStorage(PurchaseController controller) {
        return controller.compositeStorage;
    }

    public static final void checkExpired(PurchaseController controller) {
        controller.checkExpiredSubscription();
    }

    public static final void reportError(PurchaseController controller, ProductStorage storage, Throwable throwable) {
        controller.notifyError(storage, throwable);
    }

    public final PurchaseEventSink getLogger() {
        return this.logger;
    }

    public final PurchaserInitListener getPurchaserInitListener() {
        return this.purchaserInitListener;
    }

    public final T getStoreResolver() {
        return this.storeResolver;
    }

    public final CancelStorage getCancelStorage() {
        return this.cancelStorage;
    }

    public static final void onStoreInited(PurchaseController controller) {
        controller.initPurchaser();
    }

    /**
     * Resets the composite first, then acts only when a cancelled sku is recorded. A pending
     * cancellation clears all purchases through the store; otherwise the cancelled product is
     * looked up and its purchase queried. Either success clears the cancel record, and failures go
     * to onStorageError with the composite as source. A sku missing from every storage leaves the
     * record in place.
     */
    private final void clearCancelledPurchases() {
        this.compositeStorage.reset();

        if (this.cancelStorage.hasCancelledProduct()) {
            ClearCallback clearCallback = new CancelClearCallback();

            if (this.cancelStorage.isCancelPending()) {
                this.storeResolver.clearPurchases(clearCallback);
            } else if (this.cancelStorage.hasCancelledProduct()) {
                // Offer index 0 with mask 2 selects the default offer.
                Product product = ProductStorage.FindProductHelper.findProduct(this.compositeStorage, this.cancelStorage.getCancelledSku(), 0, 2, (Object) null);
                if (product != null) {
                    this.storeResolver.queryPurchase(product, new ClearedCallback(clearCallback), new ClearErrorCallback(clearCallback));
                }
            }

        }
    }

    /**
     * Does nothing unless a subscription sku is stored and some member knows that product.
     */
    private final void checkExpiredSubscription() {
        String subscriptionSku = this.activeSubscriptionStorage.getSku();
        if (subscriptionSku == null) {
            return;
        }

        Product subscription = ProductStorage.FindProductHelper.findProduct(this.compositeStorage, subscriptionSku, 0, 2, (Object) null);
        if (subscription == null) {
            return;
        }

        long expTime = this.activeSubscriptionStorage.getTrialEndTime();
        // Reached when the current time is at or past the stored end time; an end of 1,000 and a
        // current time of 1,000 qualifies. The store then decides whether the paid event is
        // logged, and the stored trial is cleared either way.
        if (System.currentTimeMillis() >= expTime) {
            if (this.storeResolver.isExpired(subscription)) {
                this.logger.logSubscriptionPaid();
            }

            this.activeSubscriptionStorage.clear();
        }

    }

    private final void notifyError(ProductStorage storage, Throwable error) {
        // Errors are reported only as storage errors, never as init errors, through the outer
        // listener.
        this.purchaserInitListener.onStorageError(storage, error);
    }

    /**
     * Second startup step: initializes the store with FinishInitAction as the success action and
     * an error handler that reports failures as storage errors of the store.
     */
    private final void initPurchaser() {
        final class InitErrorHandler extends Lambda implements Function1 {

            InitErrorHandler() {
                super(1);
            }

            public final void handleError(Throwable it) {
                Intrinsics.checkNotNullParameter(it, "it");
                PurchaseController<T> controller = PurchaseController.this;
                PurchaseController.reportError(controller, controller.getStoreResolver(), it);
            }

            @Override
            public Object invoke(Object o) {
                this.handleError((Throwable) o);
                return Unit.INSTANCE;
            }
        }

        this.initialize(new FinishInitAction(this), new InitErrorHandler());
    }

    @Override
    public void purchase(
            Product product,
            PurchaseCallback purchaseCallback,
            String source,
            Map<String, String> extras,
            String subscriptionKeyHash
    ) {
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
        Intrinsics.checkNotNullParameter(source, "source");
        // Logs the start before the store sees the request. The wrapper then logs later events
        // with the same source and extras.
        this.logger.logPurchaseStarted(product, source, extras);
        this.storeResolver.purchase(product, new PurchaseCallbackWrapper(purchaseCallback, source, extras), source, extras, subscriptionKeyHash);
    }

    @Override
    public void initialize(Function0<Unit> onCleared, Function1<? super Throwable, Unit> onError) {
        Intrinsics.checkNotNullParameter(onCleared, "onCleared");
        Intrinsics.checkNotNullParameter(onError, "onError");
        this.storeResolver.initialize(onCleared, onError);
    }

    @Override
    public void clearPurchases(ClearCallback callback) {
        // The given callback is passed unwrapped, so its results are not logged here.
        this.storeResolver.clearPurchases(callback);
    }

    @Override
    public void queryPurchase(
            Product product,
            Function1<? super Product, Unit> onSuccess,
            Function2<? super Product, ? super Throwable, Unit> onError
    ) {
        // Also unwrapped: onSuccess and onError reach the caller directly without logging.
        this.storeResolver.queryPurchase(product, onSuccess, onError);
    }

    /**
     * Serves both clear routes of clearCancelledPurchases. The store-wide clear uses onCleared and
     * onClearError. The single-product query reaches onProductCleared and onProductClearError
     * through ClearedCallback and ClearErrorCallback. Success clears the cancel record; errors are
     * reported with the composite as source and leave the record.
     */
    final class CancelClearCallback implements ClearCallback {

        public void onCleared() {
            clearCancelled();
        }

        public void onClearError(Throwable error) {
            Intrinsics.checkNotNullParameter(error, "error");
            PurchaseController.reportError(PurchaseController.this, PurchaseController.getCompositeStorage(PurchaseController.this), error);
        }

        public final void clearCancelled() {
            PurchaseController.this.getCancelStorage().clear();
        }

        public void onProductClearError(Product product, Throwable error) {
            Intrinsics.checkNotNullParameter(product, "product");
            Intrinsics.checkNotNullParameter(error, "error");
            PurchaseController.reportError(PurchaseController.this, PurchaseController.getCompositeStorage(PurchaseController.this), error);
        }

        public void onProductCleared(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            this.clearCancelled();
        }
    }

    /**
     * Decorates a caller's PurchaseCallback: each event is logged with the stored source and
     * extras, then forwarded with the same product and error.
     */
    private final class PurchaseCallbackWrapper implements PurchaseCallback {

        private final PurchaseCallback purchaseCallback;
        private final String source;
        /**
         * May be null, as for restored purchases registered in the constructor.
         */
        private final Map<String, String> map;

        public PurchaseCallbackWrapper(
                PurchaseCallback purchaseCallback,
                String source,
                Map<String, String> map
        ) {
            Intrinsics.checkNotNullParameter(purchaseCallback, "purchaseCallback");
            Intrinsics.checkNotNullParameter(source, "source");

            this.purchaseCallback = purchaseCallback;
            this.source = source;
            this.map = map;
        }

        public void onPurchased(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            PurchaseController.this.getLogger().logPurchased(product, this.source, this.map);
            this.purchaseCallback.onPurchased(product);
        }

        public void onAcknowledged(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            // The composite is reset before logging and before the caller is notified.
            getCompositeStorage(PurchaseController.this).reset();
            PurchaseController.this.getLogger().logAcknowledged(product, this.source, this.map);
            // Only subscriptions go further. With a trial, the sku and trial length in
            // milliseconds are saved: a 7-day trial saves 604,800,000. Without a trial, the paid
            // event is logged at once.
            if (product.isSubscription()) {
                if (product.hasFreeTrial()) {
                    ActiveSubscriptionStorage subscriptionStorage = getActiveSubscriptionStorage(PurchaseController.this);
                    String sku = product.getSku();
                    Period trialPeriod = product.getTrialPeriod();
                    // hasFreeTrial already showed the period is non-null, so this check passes
                    // here.
                    Intrinsics.checkNotNull(trialPeriod);

                    subscriptionStorage.saveTrial(sku, PeriodKt.toMillis(trialPeriod));
                } else {
                    PurchaseController.this.getLogger().logSubscriptionPaid();
                }
            }

            this.purchaseCallback.onAcknowledged(product);
        }

        public void onPurchaseFailed(Product product, Throwable error) {
            Intrinsics.checkNotNullParameter(product, "product");
            Intrinsics.checkNotNullParameter(error, "error");
            PurchaseEventSink eventSink = PurchaseController.this.getLogger();
            String purchaseSource = this.source;
            String updatedMessage = error.getMessage();
            // A null error message is logged as an empty string, because the sink receives a
            // message string.
            if (updatedMessage == null) {
                updatedMessage = "";
            }

            eventSink.logPurchaseFailed(product, purchaseSource, updatedMessage, this.map);
            this.purchaseCallback.onPurchaseFailed(product, error);
        }

        public void onRestored(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            PurchaseController.this.getLogger().logRestored(product, this.source, this.map);
            this.purchaseCallback.onRestored(product);
        }

        public void onInvalidated(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            // Invalidation also resets the composite before logging and forwarding.
            getCompositeStorage(PurchaseController.this).reset();
            PurchaseController.this.getLogger().logInvalidated(product, this.source, this.map);
            this.purchaseCallback.onInvalidated(product);
        }

        // Default-argument form: bit 4 of the mask drops the map.
        public PurchaseCallbackWrapper(PurchaseCallback purchaseCallback, String source, Map map, int mask, DefaultConstructorMarker marker) {
            this(purchaseCallback, source, (mask & 4) != 0 ? null : map);
        }
    }
}
