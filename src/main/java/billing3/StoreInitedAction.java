/*
 * Zero-argument function bound to a PurchaseController and passed as the success action of
 * restorePurchases. Invoking it calls onStoreInited, which starts the initialize step, then
 * returns Unit.
 */
package billing3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;

final class StoreInitedAction extends FunctionReference implements Function0 {

    StoreInitedAction(Object controller) {
        super(0, controller, PurchaseController.class, "onStoreInited", "onStoreInited()V", 0);
    }

    public Object invoke() {
        this.invokeOnStoreInited();
        return Unit.INSTANCE;
    }

    public final void invokeOnStoreInited() {
        PurchaseController.onStoreInited((PurchaseController) this.receiver);
    }
}
