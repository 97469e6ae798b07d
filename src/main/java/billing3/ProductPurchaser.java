/*
 * Declares the purchase operations shared by the controller and the underlying store. These are:
 * starting a purchase with a callback and a source tag, initializing with success and failure
 * functions, clearing purchases, and querying one product's purchase. PurchaserDefaults resolves
 * omitted optional purchase arguments through a bit mask before delegating to the real method.
 */
package billing3;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface ProductPurchaser {

    void purchase(
            Product product,
            PurchaseCallback purchaseCallback,
            String source,
            Map<String, String> map,
            String subscriptionKeyHash
    );

    void initialize(
            Function0<Unit> onCleared,
            Function1<? super Throwable, Unit> onError
    );

    void clearPurchases(ClearCallback callback);

    void queryPurchase(
            Product product,
            Function1<? super Product, Unit> onSuccess,
            Function2<? super Product, ? super Throwable, Unit> onError
    );
    
    public final class PurchaserDefaults {

        /**
         * Mask bits follow parameter order after the receiver: 1 product, 2 callback, 4 source, 8
         * map, 16 subscriptionKeyHash. Mask 24, for example, nulls both optional arguments.
         */
        public static void purchase(
                ProductPurchaser productPurchaser,
                Product product,
                PurchaseCallback purchaseCallback,
                String source,
                Map map,
                String subscriptionKeyHash,
                int mask,
                Object marker
        ) {
            // A non-null marker signals a super call with default arguments, which this path
            // refuses by throwing.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: buy");
            } else {
                if ((mask & 8) != 0) {
                    map = (Map) null;
                }

                if ((mask & 16) != 0) {
                    subscriptionKeyHash = null;
                }

                productPurchaser.purchase(product, purchaseCallback, source, map, subscriptionKeyHash);
            }
        }
    }
}
