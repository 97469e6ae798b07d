package billing3;

/**
 * Bound to one controller. Invoking it clears cancelled purchases after initialize succeeds.
 */
final class FinishInitAction extends h8.o_2 implements g8.a_2 {

    FinishInitAction(Object controller) {
        super(0, controller, PurchaseController.class, "finishPurchaserInit", "finishPurchaserInit()V", 0);
    }

    public Object invoke() {
        this.invokeFinishInit();
        return u7.s_2.a;
    }

    public final void invokeFinishInit() {
        PurchaseController.runClearCancelled((PurchaseController) this.c);
    }
}
