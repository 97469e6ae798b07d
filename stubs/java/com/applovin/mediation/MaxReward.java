// Stand-in for com.applovin.mediation.MaxReward (AppLovin MAX SDK, not served): the reward handed to
// onUserRewarded; the app reads nothing from it.
package com.applovin.mediation;

public interface MaxReward {
}
