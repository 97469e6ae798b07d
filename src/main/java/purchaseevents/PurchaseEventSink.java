/*
 * Receives purchase lifecycle events; most of them carry the product, a source string and a map of
 * extra string parameters.
 */
package purchaseevents;

import java.util.Map;

import billing3.Product;

/**
 * Where the app sends purchase events (subscription.PurchaseEventLogger writes them to the log).
 */
public interface PurchaseEventSink {

    /**
     * failReason tells why the purchase failed; no other event carries a reason.
     */
    void sendPurchaseFailed(Product iaProduct, String source, String failReason, Map<String, String> additionalEventParams);

    void sendPurchaseCancelled(Product iaProduct, String source, Map<String, String> additionalEventParams);

    void sendPurchaseStarted(Product iaProduct, String source, Map<String, String> additionalEventParams);

    void sendAcknowledgeStarted(Product iaProduct, String source, Map<String, String> additionalEventParams);

    /**
     * Carries no product, source or parameters.
     */
    void sendSubscriptionActivated();

    void sendPurchaseCompleted(Product iaProduct, String source, Map<String, String> additionalEventParams);

    void sendFakePurchase(Product iaProduct, String source, Map<String, String> additionalEventParams);
}
