package analytics;

import java.util.Map;

import billing3.Product;

/**
 * Purchase events as PurchaseController logs them, each with the purchase source and its extras.
 */
public interface PurchaseEventSink {

    void logPurchaseStarted(Product product, String source, Map<String, String> extras);

    void logPurchased(Product product, String source, Map<String, String> extras);

    void logAcknowledged(Product product, String source, Map<String, String> extras);

    void logPurchaseFailed(Product product, String source, String reason, Map<String, String> extras);

    void logRestored(Product product, String source, Map<String, String> extras);

    void logInvalidated(Product product, String source, Map<String, String> extras);

    void logSubscriptionPaid();
}
