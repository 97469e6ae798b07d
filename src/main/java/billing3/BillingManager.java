/*
 * Builds a PurchaseController from a store provider and the app's preferences. The constructor
 * derives both preference-backed stores from the application context and wraps the event sink so
 * controller events reach it. After construction it only forwards connection shutdown and activity
 * results to the controller's store resolver.
 */
package billing3;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The app's purchaser: a PurchaseController over one store provider, keeping its cancel and trial
 * records in shared preferences and passing purchase events on to the app's event sink.
 */
public final class BillingManager<T extends BillingProviderBase> extends PurchaseController<T> {

    public BillingManager(Context context, T billing, List<Product> products, PurchaserInitListener initListener, purchaseevents.PurchaseEventSink eventSink, PurchaseCallback callback, ProductStorage storage) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(eventSink, "eventSink");
        // The application context lets both stores outlive whichever activity created the manager.
        Context appContext = context.getApplicationContext();

        // Each manager gets its own cancel store, trial store and bridge, but the preference files
        // are looked up by name, so two managers read and write the same records.
        super(new PreferenceCancelStorage(appContext), billing, products, initListener, new EventSinkBridge(eventSink), new ActiveSubscriptionStorage(appContext), callback, storage);
    }

    // Default-argument form: mask bit 64 leaves out the extra storage.
    public BillingManager(Context context, T billing, List<Product> products, PurchaserInitListener initListener, purchaseevents.PurchaseEventSink eventSink, PurchaseCallback callback, ProductStorage storage, int mask, DefaultConstructorMarker marker) {
        // Mask 64 is the seventh argument's bit: when it is set, storage is passed as null; other
        // bits change nothing here.
        this(context, billing, products, initListener, eventSink, callback, (mask & 64) != 0 ? null : storage);
    }

    public final void endConnection() {
        // Both forwarding methods rely on the controller's resolver; this class checks and keeps
        // nothing of its own.
        getStoreResolver().endConnection();
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        getStoreResolver().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands each controller event to the matching send* event. billing2 reports a cancelled flow
     * through onPurchased and the start of an acknowledgement through onRestored.
     */
    private static final class EventSinkBridge implements analytics.PurchaseEventSink {

        /**
         * The app's sink; every bridge call reaches it with the same product, source and extras.
         */
        private final purchaseevents.PurchaseEventSink sink;

        EventSinkBridge(purchaseevents.PurchaseEventSink sink) {
            this.sink = sink;
        }

        @Override
        public void logPurchaseStarted(Product product, String source, Map<String, String> extras) {
            this.sink.sendPurchaseStarted(product, source, extras);
        }

        @Override
        public void logPurchased(Product product, String source, Map<String, String> extras) {
            this.sink.sendPurchaseCancelled(product, source, extras);
        }

        @Override
        public void logAcknowledged(Product product, String source, Map<String, String> extras) {
            // A finished acknowledgement reaches the app as a completed purchase.
            this.sink.sendPurchaseCompleted(product, source, extras);
        }

        @Override
        public void logPurchaseFailed(Product product, String source, String reason, Map<String, String> extras) {
            this.sink.sendPurchaseFailed(product, source, reason, extras);
        }

        @Override
        public void logRestored(Product product, String source, Map<String, String> extras) {
            this.sink.sendAcknowledgeStarted(product, source, extras);
        }

        @Override
        public void logInvalidated(Product product, String source, Map<String, String> extras) {
            this.sink.sendFakePurchase(product, source, extras);
        }

        @Override
        public void logSubscriptionPaid() {
            // The only event without a product, source or extras.
            this.sink.sendSubscriptionActivated();
        }
    }
}
