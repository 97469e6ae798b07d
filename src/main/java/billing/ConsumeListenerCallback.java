/*
 * Reports a batch consume result to a ClearCallback. The batch's response codes are reduced to the
 * non-zero ones, and each of those produces an onClearError carrying a BillingRuntimeException
 * with a product SKU and the code. onCleared fires only when no failures remain, which includes an
 * empty result list.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import billing2.BillingManager;

import billing3.BillingRuntimeException;
import billing3.ClearCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ConsumeListenerCallback implements BillingManager.PurchasesBatchListener {
    final ClearCallback listener;

    ConsumeListenerCallback(ClearCallback $listener) {
        this.listener = $listener;
    }

    @Override
    public void onConsumeFinished(List<? extends Purchase> purchases, List<BillingResult> billingResults) {
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Intrinsics.checkNotNullParameter(billingResults, "billingResults");
        Iterable $this$map$iv = billingResults;
        Collection destination$iv$iv = new ArrayList(CollectionsKt.collectionSizeOrDefault($this$map$iv, 10));
        for (Object item$iv$iv : $this$map$iv) {
            destination$iv$iv.add(((BillingResult) item$iv$iv).getResponseCode());
        }
        Iterable $this$filterTo$iv$iv = (List) destination$iv$iv;
        Collection destination$iv$iv2 = new ArrayList();
        for (Object element$iv$iv : $this$filterTo$iv$iv) {
            // Zero response codes count as success and are dropped, so only non-zero codes reach
            // the error loop.
            if (((Number) element$iv$iv).intValue()!=0) {
                destination$iv$iv2.add(element$iv$iv);
            }
        }
        ClearCallback $this$forEachIndexed$iv = this.listener;
        Iterable $this$forEachIndexed$iv2 = (List) destination$iv$iv2;
        int index$iv = 0;
        // Each failed code triggers its own onClearError call. The negative-index check guards
        // against the running int counter wrapping.
        for (Object item$iv$iv2 : $this$forEachIndexed$iv2) {
            int index$iv2 = index$iv + 1;
            if (index$iv<0) {
                CollectionsKt.throwIndexOverflow();
            }
            int resultCode =((Number) item$iv$iv2).intValue();
            $this$forEachIndexed$iv.onClearError(new BillingRuntimeException("Sku " + CollectionsKt.first(purchases.get(index$iv).getProducts()) + " resultCode: " + resultCode));
            index$iv = index$iv2;
        }
        // With any failure present, onCleared is never called, so a listener sees either errors or
        // the cleared signal, not both.
        if (destination$iv$iv2.isEmpty()) {
            $this$forEachIndexed$iv.onCleared();
        }
    }
}
