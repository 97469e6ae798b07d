package metrica;

import android.content.Context;

public final class MetricaConfig {
    private final String apiKey;

    public MetricaConfig(Context context, String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
