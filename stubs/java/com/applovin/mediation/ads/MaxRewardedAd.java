// Stand-in for com.applovin.mediation.ads.MaxRewardedAd (AppLovin MAX SDK, not served): one instance
// per ad unit; loads fill when online (see MaxAdView.loadError), showing runs the full watched-video
// path through the listener on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity.getApplication() != activity.getApplication()) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        ad.activity = activity;
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            MaxError error = MaxAdView.loadError(activity);
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            ready = true;
            listener.onAdLoaded(currentAd());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        MaxAd ad = currentAd();
        if (!ready) {
            handler.post(() -> listener.onAdDisplayFailed(ad, () -> "Ad not ready to show"));
            return;
        }
        ready = false;
        MaxReward reward = new MaxReward() { };
        // No ad is put on screen. The displayed, started, completed, rewarded and hidden callbacks
        // all fire back to back in one main-thread task, whereas in MAX they follow the user's
        // viewing of a full-screen ad.
        handler.post(() -> {
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, reward);
            listener.onAdHidden(ad);
        });
    }

    private MaxAd currentAd() {
        AppLovinSdkUtils.Size size = new AppLovinSdkUtils.Size(
                activity.getResources().getConfiguration().screenWidthDp,
                activity.getResources().getConfiguration().screenHeightDp);
        return () -> size;
    }
}
