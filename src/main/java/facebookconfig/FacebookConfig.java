/*
 * Immutable pair of application context and app id that FacebookTracker reads when it starts the
 * SDK and when it logs each event.
 */
package facebookconfig;

import android.content.Context;

public final class FacebookConfig {
    private final Context context;
    private final String appId;

    public FacebookConfig(Context context, String appId) {
        // Keeps the application context, not the component that was passed in.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }
}
