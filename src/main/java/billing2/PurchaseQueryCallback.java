/*
 * Receives the merged purchase set from queryCurrentPurchases and moves its handling onto the main
 * thread through the manager's handler. There it updates inventory, runs processPurchases and then
 * calls the caller's onSuccess, in that order, so onSuccess runs only after every consume or
 * acknowledge request for the set has been sent.
 */
package billing2;

import com.android.billingclient.api.Purchase;

import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PurchaseQueryCallback extends Lambda implements Function1 {
    final BillingManager manager;
    final Function0<Unit> onSuccess;

    PurchaseQueryCallback(BillingManager manager, Function0<Unit> onSuccess) {
        super(1);
        this.manager = manager;
        this.onSuccess = onSuccess;
    }

    /**
     * update is called only for a non-empty set, so an empty result leaves inventory untouched
     * here, yet processPurchases and onSuccess still run.
     */
    private static final void finishQuery(Set purchases, BillingManager manager, Function0 onSuccess) {
        Intrinsics.checkNotNullParameter(purchases, "$purchases");
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        if (!purchases.isEmpty()) {
            BillingManager.getInventory(manager).update(CollectionsKt.toList(purchases));
        }
        BillingManager.processPurchasesStatic(manager, purchases);
        onSuccess.invoke();
    }

    public final void onPurchasesQueried(final Set<? extends Purchase> purchases) {
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        // Posting keeps processPurchases, and every notification it sends, on the main thread
        // whatever thread delivered the set.
        BillingManager.getMainHandler(manager).post(() -> finishQuery(purchases, manager, onSuccess));
    }

    @Override
    public Object invoke(Object value) {
        onPurchasesQueried((Set) value);
        return Unit.INSTANCE;
    }
}
