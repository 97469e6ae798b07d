// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin MAX SDK, not served): one instance per
// application holding the mediation provider; initialisation answers on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Context appContext;
    private String mediationProvider;

    private AppLovinSdk(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new AppLovinSdk(app);
        }
        return instance;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context);
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
        // No SDK key is read and no configuration is fetched. The listener always gets an empty
        // configuration on the next turn of the main looper.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }
}
