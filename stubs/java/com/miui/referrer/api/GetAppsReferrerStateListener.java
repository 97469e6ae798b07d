// Stand-in for com.miui.referrer.api.GetAppsReferrerStateListener (Xiaomi GetApps install referrer
// library, not served; AppsFlyer's SDK links against it).
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
