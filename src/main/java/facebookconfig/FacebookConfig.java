package facebookconfig;

import android.content.Context;

public final class FacebookConfig {
    private final String appId;

    public FacebookConfig(Context context, String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
