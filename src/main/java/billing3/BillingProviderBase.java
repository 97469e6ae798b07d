/*
 * Each concrete provider supplies the abstract steps, and this class answers the ProductStore
 * calls with them. restorePurchases runs initialize, purchase runs launchPurchaseFlow, the
 * two-callback initialize runs consumeAllPurchases, clearPurchases runs queryOwnedPurchases and
 * queryPurchase runs consumeProduct. Both reset and clear run clear2. No checks or state are added
 * around these calls, so each provider step decides the result and when the callbacks fire.
 */
package billing3;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Base of a store provider: holds its products and the activity provider, and makes it a
 * ProductStore by handing each store call to the provider's own step.
 */
public abstract class BillingProviderBase implements ProductStore {

    private final ActivityProvider activityProvider;
    /**
     * Starts empty; products() hands out this list itself, so whoever fills it changes what every
     * caller sees.
     */
    private final List<Product> products = new ArrayList<>();

    public BillingProviderBase(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    public final List<Product> products() {
        return this.products;
    }

    public final Activity activity() {
        // Asked afresh on each call, so it returns whatever the provider holds now, which may be
        // null.
        return this.activityProvider.getActivity();
    }

    /**
     * True while the store holds a purchase of the product.
     */
    public final boolean isPurchased(Product product) {
        return isExpired(product);
    }

    public final void clear() {
        clear2();
    }

    @Override
    public void reset() {
        clear2();
    }

    public abstract void initialize(List<Product> productsList, PurchaseCallback purchaseNotificationCallback, Function0<Unit> onInited, Function1<? super Throwable, Unit> onError);

    public abstract void launchPurchaseFlow(Product product, PurchaseCallback purchaseCallback, String source, Map<String, String> map, String proxyUserId);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void clear2();

    public abstract void consumeProduct(Product product, Function1<? super Product, Unit> onConsumed, Function2<? super Product, ? super Throwable, Unit> onError);

    public abstract void consumeAllPurchases(Function0<Unit> onCleared, Function1<? super Throwable, Unit> onError);

    public abstract void queryOwnedPurchases(ClearCallback listener);

    public abstract void endConnection();

    @Override
    public void restorePurchases(List<Product> products, PurchaseCallback purchaseCallback, Function0<Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
        // Restoring reruns the provider's full initialize with the given products and callback.
        initialize(products, purchaseCallback, onSuccess, onError);
    }

    @Override
    public void purchase(Product product, PurchaseCallback purchaseCallback, String source, Map<String, String> map, String subscriptionKeyHash) {
        launchPurchaseFlow(product, purchaseCallback, source, map, subscriptionKeyHash);
    }

    @Override
    public void initialize(Function0<Unit> onCleared, Function1<? super Throwable, Unit> onError) {
        // This two-callback initialize consumes all purchases; setup with products is the
        // four-argument initialize.
        consumeAllPurchases(onCleared, onError);
    }

    @Override
    public void clearPurchases(ClearCallback callback) {
        queryOwnedPurchases(callback);
    }

    @Override
    public void queryPurchase(Product product, Function1<? super Product, Unit> onSuccess, Function2<? super Product, ? super Throwable, Unit> onError) {
        // The same callbacks are passed through, so onSuccess receives whatever product
        // consumeProduct reports.
        consumeProduct(product, onSuccess, onError);
    }
}
