/*
 * Receives the initialization outcome: overall failure, success, or a single storage's error.
 */
package billing3;

public interface PurchaserInitListener {

    void onInitError(Throwable error);

    void onInitialized();

    void onStorageError(ProductStorage storage, Throwable error);
}
