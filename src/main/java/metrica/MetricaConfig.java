/*
 * Immutable pair of application context and API key from which MetricaTracker activates the SDK.
 */
package metrica;

import android.content.Context;

public final class MetricaConfig {
    private final Context context;
    private final String apiKey;

    public MetricaConfig(Context context, String apiKey) {
        // Keeps the application context, not the component that was passed in.
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }
}
