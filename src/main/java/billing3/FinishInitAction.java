/*
 * Zero-argument function bound to a PurchaseController and passed as the success action of
 * initialize. Invoking it runs the controller's clearing of cancelled purchases through
 * runClearCancelled, then returns Unit.
 */
package billing3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;

final class FinishInitAction extends FunctionReference implements Function0 {

    FinishInitAction(Object controller) {
        super(0, controller, PurchaseController.class, "finishPurchaserInit", "finishPurchaserInit()V", 0);
    }

    public Object invoke() {
        this.invokeFinishInit();
        return Unit.INSTANCE;
    }

    public final void invokeFinishInit() {
        PurchaseController.runClearCancelled((PurchaseController) this.receiver);
    }
}
