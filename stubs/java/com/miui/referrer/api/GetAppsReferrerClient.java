// Stand-in for com.miui.referrer.api.GetAppsReferrerClient (Xiaomi GetApps install referrer library,
// not served; AppsFlyer's SDK links against it and cannot be loaded on the JVM without it). There is
// no GetApps store service to bind to, so a connection answers SERVICE_UNAVAILABLE, as on a device
// without that store.
package com.miui.referrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GetAppsReferrerClient {
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final Companion Companion = new Companion();

    private boolean connecting;

    public static final class Companion {
        private Companion() {
        }

        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connecting) listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
        });
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
    }

    public void endConnection() {
        connecting = false;
    }
}
