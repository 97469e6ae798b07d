/*
 * Stores one sku and an absolute trial end time in a private preferences file; saveTrial writes
 * both keys and clear drops both.
 */
package billing3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the subscription bought with a free trial and when that trial ends.
 */
public final class ActiveSubscriptionStorage {

    private final SharedPreferences preferences;

    public ActiveSubscriptionStorage(Context context) {
        this.preferences = context.getSharedPreferences("billing_active_subscription", Context.MODE_PRIVATE);
    }

    public final String getSku() {
        // Null until saveTrial has run, and again after clear.
        return this.preferences.getString("sku", null);
    }

    public final long getTrialEndTime() {
        return this.preferences.getLong("trial_end_time", 0L);
    }

    public final void saveTrial(String sku, long trialMillis) {
        // Stores an absolute time: a 3-day trial, 259200000 ms, saved at time t ends at t +
        // 259200000.
        this.preferences.edit().putString("sku", sku).putLong("trial_end_time", System.currentTimeMillis() + trialMillis).apply();
    }

    public final void clear() {
        this.preferences.edit().clear().apply();
    }
}
