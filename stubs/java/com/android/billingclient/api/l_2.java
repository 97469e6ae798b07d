// Stand-in for Google Play Billing (not served): the obfuscated name under which the app caches
// product details; ProductDetails extends it.
package com.android.billingclient.api;

public abstract class l_2 {
    l_2() {
    }
}
