// Stand-in for com.applovin.sdk.AppLovinSdkUtils (AppLovin MAX SDK, not served): the ad size type.
package com.applovin.sdk;

public final class AppLovinSdkUtils {

    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
