// Stand-in for com.miui.referrer.api.GetAppsReferrerDetails (Xiaomi GetApps install referrer library,
// not served; AppsFlyer's SDK links against it): the referrer the store reports.
package com.miui.referrer.api;

public class GetAppsReferrerDetails {
    private final String installReferrer;
    private final String installVersion;
    private final long clickSeconds;
    private final long installBeginSeconds;
    private final long clickServerSeconds;
    private final long installBeginServerSeconds;

    public GetAppsReferrerDetails(String installReferrer, String installVersion, long clickSeconds,
                                  long installBeginSeconds, long clickServerSeconds, long installBeginServerSeconds) {
        this.installReferrer = installReferrer;
        this.installVersion = installVersion;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
        this.clickServerSeconds = clickServerSeconds;
        this.installBeginServerSeconds = installBeginServerSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return clickServerSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginServerSeconds;
    }
}
