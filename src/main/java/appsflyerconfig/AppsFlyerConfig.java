package appsflyerconfig;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;

public final class AppsFlyerConfig {
    private final Context context;
    private final String devKey;
    private final AppsFlyerConversionListener listener;

    public AppsFlyerConfig(Context context, String devKey, AppsFlyerConversionListener listener) {
        this.context = context.getApplicationContext();
        this.devKey = devKey;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String getDevKey() {
        return devKey;
    }

    public AppsFlyerConversionListener getListener() {
        return listener;
    }
}
