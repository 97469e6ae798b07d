package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import g8.a_2;
import g8.l_2;

import h8.r_2;

import billing2.BillingManager;

import billing3.BillingRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import u7.s_2;

public final class ConsumeCompletionCallback implements BillingManager.PurchasesBatchListener {
    final a_2<s_2> onSuccess;
    final l_2<Throwable, s_2> onError;

    ConsumeCompletionCallback(a_2<s_2> $onSuccess, l_2<? super Throwable, s_2> $onError) {
        this.onSuccess = $onSuccess;
        this.onError = (l_2<Throwable, s_2>) $onError;
    }

    @Override
    public void onConsumeFinished(List<? extends Purchase> purchases, List<BillingResult> billingResults) {
        r_2.e(purchases, "purchases");
        r_2.e(billingResults, "billingResults");
        Iterable $this$map$iv = billingResults;
        Collection destination$iv$iv = new ArrayList(v7.l_2.k($this$map$iv, 10));
        for (Object item$iv$iv : $this$map$iv) {
            destination$iv$iv.add(((BillingResult) item$iv$iv).getResponseCode());
        }
        Iterable $this$filterTo$iv$iv = (List) destination$iv$iv;
        Collection destination$iv$iv2 = new ArrayList();
        for (Object element$iv$iv : $this$filterTo$iv$iv) {
            if (((Number) element$iv$iv).intValue()!=0) {
                destination$iv$iv2.add(element$iv$iv);
            }
        }
        l_2<Throwable, s_2> $this$forEachIndexed$iv = this.onError;
        Iterable $this$forEachIndexed$iv2 = (List) destination$iv$iv2;
        int index$iv = 0;
        for (Object item$iv$iv2 : $this$forEachIndexed$iv2) {
            int index$iv2 = index$iv + 1;
            if (index$iv<0) {
                v7.l_2.j();
            }
            int porik = ((Number) item$iv$iv2).intValue();
            $this$forEachIndexed$iv.invoke(new BillingRuntimeException("Sku " + ((String) v7.l_2.s(purchases.get(index$iv).getProducts())) + " resultCode: " + porik));
            index$iv = index$iv2;
        }
        if (destination$iv$iv2.isEmpty()) {
            this.onSuccess.invoke();
        }
    }
}
