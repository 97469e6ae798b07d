// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration (AppLovin MAX SDK, not served): the
// configuration handed to the SDK initialisation listener; the app reads nothing from it.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
