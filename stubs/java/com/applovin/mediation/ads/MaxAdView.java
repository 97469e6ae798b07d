// Stand-in for com.applovin.mediation.ads.MaxAdView (AppLovin MAX SDK, not served): a banner View for
// layouts. There is no ad network: a load fills (a plain placeholder banner) whenever the device is
// online and fails with a network error otherwise, answering on the main thread as MAX does.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(Context context) {
        super(context);
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) return;
        handler.post(() -> {
            MaxError error = loadError(getContext());
            if (error != null) {
                listener.onAdLoadFailed(null, error);
                return;
            }
            boolean tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
            AppLovinSdkUtils.Size size = tablet ? new AppLovinSdkUtils.Size(728, 90) : new AppLovinSdkUtils.Size(320, 50);
            setBackgroundColor(Color.LTGRAY);
            listener.onAdLoaded(() -> size);
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** The stand-in network's answer: null (fill) when online, else the error MAX reports offline. */
    static MaxError loadError(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected() ? null : () -> "No network connection (-1009)";
    }
}
