/*
 * Combines a product catalog with a purchaser, and adds restorePurchases. That method takes the
 * known products, a callback for each restored purchase, and success and error functions.
 */
package billing3;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface ProductStore extends ProductStorage, ProductPurchaser {

    void restorePurchases(
            List<Product> products,
            PurchaseCallback purchaseCallback,
            Function0<Unit> onSuccess,
            Function1<? super Throwable, Unit> onError
    );
}
