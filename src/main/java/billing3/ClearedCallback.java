/*
 * Adapts a CancelClearCallback into a one-argument Kotlin function for a successful product query.
 * invoke casts the argument to Product, rejects null and calls onProductCleared, which clears the
 * cancel record. It then returns Unit.
 */
package billing3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

final class ClearedCallback extends FunctionReference implements Function1 {

    ClearedCallback(Object callback) {
        super(1, callback, PurchaseController.CancelClearCallback.class, "onCleared", "onCleared(Lcom/example/inapplibrary/IaProduct;)V", 0);
    }

    public Object invoke(Object product) {
        this.invokeOnCleared((Product) product);
        return Unit.INSTANCE;
    }

    public final void invokeOnCleared(Product product) {
        Intrinsics.checkNotNullParameter(product, "p0");
        ((PurchaseController.CancelClearCallback) this.receiver).onProductCleared(product);
    }
}
