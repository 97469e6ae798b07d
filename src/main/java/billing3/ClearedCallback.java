package billing3;

/**
 * Per-product success hook for queryPurchase. It forwards to onProductCleared, which clears the
 * cancel record.
 */
final class ClearedCallback extends h8.o_2 implements g8.l_2 {

    ClearedCallback(Object callback) {
        super(1, callback, PurchaseController.CancelClearCallback.class, "onCleared", "onCleared(Lcom/example/inapplibrary/IaProduct;)V", 0);
    }

    public Object invoke(Object product) {
        this.invokeOnCleared((Product) product);
        return u7.s_2.a;
    }

    public final void invokeOnCleared(Product product) {
        h8.r_2.e(product, "p0");
        ((PurchaseController.CancelClearCallback) this.c).onProductCleared(product);
    }
}
