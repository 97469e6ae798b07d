/*
 * Reads and writes two keys in a private preferences file, a boolean pending flag and a cancelled
 * sku; clear wipes the whole file.
 */
package billing3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * CancelStorage kept in shared preferences. A pending cancel of all purchases also counts as a
 * cancelled product.
 */
public final class PreferenceCancelStorage implements CancelStorage {

    private final SharedPreferences preferences;

    public PreferenceCancelStorage(Context context) {
        this.preferences = context.getSharedPreferences("billing_cancel", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isCancelPending() {
        return this.preferences.getBoolean("cancel_pending", false);
    }

    @Override
    public void setCancelPending(boolean cancelPending) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // isCancelPending sees the new value right away.
        this.preferences.edit().putBoolean("cancel_pending", cancelPending).apply();
    }

    @Override
    public boolean hasCancelledProduct() {
        return isCancelPending() || getCancelledSku() != null;
    }

    @Override
    public void clear() {
        this.preferences.edit().clear().apply();
    }

    @Override
    public String getCancelledSku() {
        return this.preferences.getString("cancelled_sku", null);
    }
}
