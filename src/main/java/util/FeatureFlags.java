package util;

import android.os.Build;

/**
 * Switches for the window and shared-element transitions between the photo screens.
 */
public final class FeatureFlags {

    public static boolean sharedTransitionsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static boolean transitionsEnabled = sharedTransitionsSupported;

    private FeatureFlags() {
    }
}
