package billing2;

import com.android.billingclient.api.Purchase;

import java.util.Set;

/**
 * Carries the query results onto the main thread. There it refreshes the inventory, processes the
 * purchases and then calls onSuccess.
 */
final class PurchaseQueryCallback extends h8.s_2 implements g8.l_2 {
    final BillingManager manager;
    final g8.a_2<u7.s_2> onSuccess;

    PurchaseQueryCallback(BillingManager manager, g8.a_2<u7.s_2> onSuccess) {
        super(1);
        this.manager = manager;
        this.onSuccess = onSuccess;
    }

    private static final void finishQuery(Set purchases, BillingManager manager, g8.a_2 onSuccess) {
        h8.r_2.e(purchases, "$purchases");
        h8.r_2.e(manager, "this$0");
        h8.r_2.e(onSuccess, "$onSuccess");
        // An empty result leaves the inventory untouched. Processing still runs and onSuccess is
        // still called.
        if (!purchases.isEmpty()) {
            BillingManager.getInventory(manager).update(v7.l_2.I(purchases));
        }
        BillingManager.processPurchasesStatic(manager, purchases);
        onSuccess.invoke();
    }

    public final void onPurchasesQueried(final Set<? extends Purchase> purchases) {
        h8.r_2.e(purchases, "purchases");
        BillingManager.getMainHandler(manager).post(() -> finishQuery(purchases, manager, onSuccess));
    }

    @Override
    public Object invoke(Object value) {
        onPurchasesQueried((Set) value);
        return u7.s_2.a;
    }
}
