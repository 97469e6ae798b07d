package billing3;

import java.util.List;

/**
 * A store that holds products, runs purchases and restores earlier purchases.
 */
public interface ProductStore extends ProductStorage, ProductPurchaser {

    void restorePurchases(
            List<Product> products,
            PurchaseCallback purchaseCallback,
            g8.a_2<u7.s_2> onSuccess,
            g8.l_2<? super Throwable, u7.s_2> onError
    );
}
