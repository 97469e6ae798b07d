/*
 * Describes a product catalog that can be searched by sku and offer index, reset, and checked for
 * readiness, initialization and expiry. Storages report readiness and errors to registered
 * StorageListener objects. FindProductHelper fills in the default offer index before calling
 * findProduct.
 */
package billing3;

public interface ProductStorage {

    Product findProduct(String sku, int offerIndex);

    boolean isReady();

    void reset();

    void addListener(StorageListener listener);

    boolean isInitialized();

    boolean isExpired(Product product);

    public interface StorageListener {

        void notifyStoreReady();

        void onStorageError(ProductStorage storage, Throwable error);
    }
    
    public final class FindProductHelper {

        public static Product findProduct(ProductStorage productStorage, String sku, int offerIndex, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: findProduct");
            } else {
                // Mask bit 2 marks offerIndex as omitted and forces it to 0; PurchaseController
                // always passes mask 2.
                if ((mask & 2) != 0) {
                    offerIndex = 0;
                }

                return productStorage.findProduct(sku, offerIndex);
            }
        }
    }
}
