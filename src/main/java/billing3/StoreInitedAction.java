package billing3;

/**
 * Bound to one controller. Invoking it runs that controller's onStoreInited step.
 */
final class StoreInitedAction extends h8.o_2 implements g8.a_2 {

    StoreInitedAction(Object controller) {
        super(0, controller, PurchaseController.class, "onStoreInited", "onStoreInited()V", 0);
    }

    public Object invoke() {
        this.invokeOnStoreInited();
        return u7.s_2.a;
    }

    public final void invokeOnStoreInited() {
        PurchaseController.onStoreInited((PurchaseController) this.c);
    }
}
