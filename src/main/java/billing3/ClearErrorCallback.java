/*
 * Adapts a CancelClearCallback into a two-argument Kotlin function so a purchase query can report
 * a product together with an error. invoke casts both arguments, rejects nulls, forwards them to
 * onProductClearError on the wrapped callback and returns Unit.
 */
package billing3;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

final class ClearErrorCallback extends FunctionReference implements Function2 {

    ClearErrorCallback(Object callback) {
        // The receiver must be a CancelClearCallback, because invokeOnClearError casts it without
        // checking.
        super(2, callback, PurchaseController.CancelClearCallback.class, "onClearError", "onClearError(Lcom/example/inapplibrary/IaProduct;Ljava/lang/Throwable;)V", 0);
    }

    public Object invoke(Object product, Object error) {
        this.invokeOnClearError((Product) product, (Throwable) error);
        return Unit.INSTANCE;
    }

    public final void invokeOnClearError(Product product, Throwable error) {
        Intrinsics.checkNotNullParameter(product, "p0");
        Intrinsics.checkNotNullParameter(error, "p1");
        ((PurchaseController.CancelClearCallback) this.receiver).onProductClearError(product, error);
    }
}
