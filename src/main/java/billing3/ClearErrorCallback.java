package billing3;

/**
 * Per-product error hook for queryPurchase. It forwards to onProductClearError, which reports the
 * error and leaves the cancel record in place.
 */
final class ClearErrorCallback extends h8.o_2 implements g8.p_2 {

    ClearErrorCallback(Object callback) {
        super(2, callback, PurchaseController.CancelClearCallback.class, "onClearError", "onClearError(Lcom/example/inapplibrary/IaProduct;Ljava/lang/Throwable;)V", 0);
    }

    public Object invoke(Object product, Object error) {
        this.invokeOnClearError((Product) product, (Throwable) error);
        return u7.s_2.a;
    }

    public final void invokeOnClearError(Product product, Throwable error) {
        h8.r_2.e(product, "p0");
        h8.r_2.e(error, "p1");
        ((PurchaseController.CancelClearCallback) this.c).onProductClearError(product, error);
    }
}
