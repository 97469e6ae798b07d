// Stand-in for Google Play Billing's PurchaseHistoryRecord (not served): the app only names the type.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private PurchaseHistoryRecord() {
    }
}
