/*
 * Implements PurchaseEventSink by writing each billing event as a debug log line under
 * SubscriptionManager's tag, which is "BILLING_TEST". SubscriptionManager creates one and passes
 * it to its BillingManager. Every method returns nothing and does not write additionalEventParams.
 */
package subscription;

import android.util.Log;

import java.util.Map;

import billing3.Product;

import purchaseevents.PurchaseEventSink;

/**
 * Each message joins the event name, the source string and the product by string concatenation, so
 * a null source or product prints as "null" rather than throwing.
 */
public final class PurchaseEventLogger implements PurchaseEventSink {
    @Override
    public void sendPurchaseFailed(Product iaProduct, String source, String failReason, Map<String, String> additionalEventParams) {
        Log.d(SubscriptionManager.companion.getTag(), "send purchase failed event because of " + failReason + " from " + source + " :: " + iaProduct);
    }

    @Override
    public void sendPurchaseCancelled(Product iaProduct, String source, Map<String, String> additionalEventParams) {
        Log.d(SubscriptionManager.companion.getTag(), "send purchase cancelled event from " + source + " :: " + iaProduct);
    }

    @Override
    public void sendPurchaseStarted(Product iaProduct, String source, Map<String, String> additionalEventParams) {
        Log.d(SubscriptionManager.companion.getTag(), "send purchase started event from  "+ source + " :: " + iaProduct);
    }

    @Override
    public void sendAcknowledgeStarted(Product iaProduct, String source, Map<String, String> additionalEventParams) {
        Log.d(SubscriptionManager.companion.getTag(), "send purchase acknowledge started event from  "+ source + " :: " + iaProduct);
    }

    @Override
    public void sendSubscriptionActivated() {
        Log.d(SubscriptionManager.companion.getTag(), "send subscription activated event");
    }

    @Override
    public void sendPurchaseCompleted(Product iaProduct, String source, Map<String, String> additionalEventParams) {
        Log.d(SubscriptionManager.companion.getTag(), "send purchase completed event from " + source + " :: " + iaProduct);
    }

    @Override
    public void sendFakePurchase(Product iaProduct, String source, Map<String, String> additionalEventParams) {
        Log.d(SubscriptionManager.companion.getTag(), "send fake purchase event from " + source + " :: " + iaProduct);
    }

    /**
     * Package-private, so only code in package subscription, such as SubscriptionManager, can
     * create one.
     */
    PurchaseEventLogger() {
    }
}
