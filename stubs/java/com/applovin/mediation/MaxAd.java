// Stand-in for com.applovin.mediation.MaxAd (AppLovin MAX SDK, not served).
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    AppLovinSdkUtils.Size getSize();
}
