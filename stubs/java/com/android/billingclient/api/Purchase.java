// Stand-in for Google Play Billing's Purchase (not served): the signed purchase JSON and its fields.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** orderId */
    public String a() {
        String orderId = json.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    /** originalJson */
    public String b() {
        return originalJson;
    }

    /** products */
    public List<String> c() {
        // Play Billing also reads a "productIds" JSON array and can return several products; this
        // stub reads only the single "productId".
        return Collections.singletonList(json.optString("productId"));
    }

    public List<String> getProducts() {
        return c();
    }

    /** purchaseState: 1 purchased, 2 pending (JSON state 4) */
    public int d() {
        return json.optInt("purchaseState", 0) == 4 ? 2 : 1;
    }

    /** purchaseToken */
    public String e() {
        // Play Billing reads "token" first and falls back to "purchaseToken"; this stub reads only
        // "purchaseToken".
        return json.optString("purchaseToken");
    }

    /** signature */
    public String f() {
        return signature;
    }

    /** isAcknowledged */
    public boolean h() {
        return json.optBoolean("acknowledged", true);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Purchase && originalJson.equals(((Purchase) other).originalJson) && signature.equals(((Purchase) other).signature);
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
