/*
 * Presents several product storages as one, starting with the storage given at construction and
 * growing through addStorage. It listens to every member and turns readiness notices and errors
 * into an overall onInitialized or onInitError for its PurchaserInitListener, once every member
 * reports initialized. Lookups run in insertion order and findProduct returns the first hit.
 * Expiry holds if any member says so, while readiness and initialization require all members.
 */
package billing3;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CompositeProductStorage implements ProductStorage, ProductStorage.StorageListener {

    private final PurchaserInitListener purchaserInitListener;
    /**
     * Mutable so addStorage can append; the first element is always the constructor's storage, so
     * findProduct consults it first.
     */
    private final List<ProductStorage> storages;

    public CompositeProductStorage(ProductStorage androidProductsStorage, PurchaserInitListener purchaserInitListener) {
        Intrinsics.checkNotNullParameter(androidProductsStorage, "androidProductsStorage");
        Intrinsics.checkNotNullParameter(purchaserInitListener, "purchaserInitListener");

        this.purchaserInitListener = purchaserInitListener;

        // Registering as the member's listener routes its readiness and error notices to
        // notifyStoreReady and onStorageError here.
        this.storages = CollectionsKt.mutableListOf(new ProductStorage[] { androidProductsStorage });
        androidProductsStorage.addListener(this);
    }

    /**
     * True as soon as one member is ready; false for an empty list or when none is ready.
     */
    private final boolean anyStorageReady() {
        Iterable storageList = (Iterable) this.storages;
        if (storageList instanceof Collection && ((Collection) storageList).isEmpty()) {
            return false;
        } else {
            Iterator iterator = storageList.iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    return false;
                }

                Object element = iterator.next();
                ProductStorage it = (ProductStorage) element;
                if (it.isReady()) {
                    return true;
                }
            }
        }
    }

    /**
     * Passes when all members are ready, or when all are initialized and at least one is ready.
     * Two initialized members with one ready pass; any uninitialized member blocks unless all are
     * ready.
     */
    private final boolean isReadyOrInitializing() {
        return this.isReady() || (this.isInitialized() && this.anyStorageReady());
    }

    @Override
    public Product findProduct(String sku, int offerIndex) {
        Product product;
        Intrinsics.checkNotNullParameter(sku, "sku");
        product = null;
        Iterator iterator = this.storages.iterator();

        while (iterator.hasNext()) {
            ProductStorage it = (ProductStorage) iterator.next();
            if ((product = it.findProduct(sku, offerIndex)) != null) {
                break;
            }
        }

        return product;
    }

    @Override
    public boolean isReady() {
        // Vacuously true for no members; otherwise stops at the first member that is not ready.
        // For example, [ready, not ready, ready] returns false after two checks.
        Iterable storageList = (Iterable) this.storages;
        boolean allReady;
        if (storageList instanceof Collection && ((Collection) storageList).isEmpty()) {
            allReady = true;
        } else {
            Iterator iterator = storageList.iterator();

            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                Object element = iterator.next();
                ProductStorage it = (ProductStorage) element;
                allReady = it.isReady();
            } while (allReady);

            return false;
        }

        return allReady;
    }

    @Override
    public void reset() {
        Iterator iterator = this.storages.iterator();

        while (iterator.hasNext()) {
            ProductStorage it = (ProductStorage) iterator.next();
            it.reset();
        }

    }

    @Override
    public void notifyStoreReady() {
        // Any member may call this, so onInitialized can be delivered once per readiness notice.
        if (this.isReadyOrInitializing()) {
            this.purchaserInitListener.onInitialized();
        }

    }

    @Override
    public void addListener(StorageListener listener) {
    }

    @Override
    public boolean isInitialized() {
        // Same all-members rule as isReady, applied to initialization; true for an empty list.
        Iterable storageList = (Iterable) this.storages;
        boolean allInitialized;
        if (storageList instanceof Collection && ((Collection) storageList).isEmpty()) {
            allInitialized = true;
        } else {
            Iterator iterator = storageList.iterator();

            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                Object element = iterator.next();
                ProductStorage it = (ProductStorage) element;
                allInitialized = it.isInitialized();
            } while (allInitialized);

            return false;
        }

        return allInitialized;
    }

    @Override
    public boolean isExpired(Product product) {
        // A single member reporting expiry is enough to return true.
        for (ProductStorage storage : this.storages) {
            if (storage.isExpired(product)) {
                return true;
            }
        }
        return false;
    }

    public final void addStorage(ProductStorage storage) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        // Registers as listener before appending, so the new member's notices reach this composite
        // and it takes part in every later query.
        storage.addListener(this);
        this.storages.add(storage);
    }

    @Override
    public void onStorageError(ProductStorage storage, Throwable error) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        Intrinsics.checkNotNullParameter(error, "error");
        // The error is always forwarded first. Once every member is initialized, a ready member
        // yields onInitialized and no ready member yields onInitError. While some member is still
        // uninitialized, nothing more is sent.
        this.purchaserInitListener.onStorageError(storage, error);
        if (this.isInitialized() && this.anyStorageReady()) {
            this.purchaserInitListener.onInitialized();
        } else if (this.isInitialized() && !this.anyStorageReady()) {
            this.purchaserInitListener.onInitError(new RuntimeException("No storage can be initialized"));
        }

    }
}
