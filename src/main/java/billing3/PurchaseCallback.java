/*
 * Receives each stage of a purchase with the affected product: purchase, acknowledgement, failure,
 * restoration, invalidation.
 */
package billing3;

public interface PurchaseCallback {

    void onPurchased(Product product);

    void onAcknowledged(Product product);

    void onPurchaseFailed(Product product, Throwable error);

    void onRestored(Product product);

    void onInvalidated(Product product);
}
