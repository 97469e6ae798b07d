package utils;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;

/**
 * The app's storage folder for sound, render and video files, and the flags that come from
 * remote config or from AppPreferences.
 */
public class StorageUtils {
    private static final String STORAGE_FOLDER = "media";
    private static final String KEY_RATE_DISABLED = "rate_disabled";
    private static final String KEY_EXTRA_PREMIUM_PROMPT = "extra_premium_prompt";

    private static File storageDir;

    /** Path of the storage folder inside the app's files dir; the folder may not exist yet. */
    public static String getPath(Context context) {
        storageDir = new File(context.getApplicationContext().getFilesDir(), STORAGE_FOLDER);
        return storageDir.getAbsolutePath();
    }

    /** Path of the storage folder, created when missing. */
    public static String getStorageDir(Context context) {
        File dir = new File(getPath(context));
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** True once the storage folder has been resolved and exists. */
    public static boolean isStorageReady() {
        return storageDir != null && storageDir.isDirectory();
    }

    /** Registration finishing (or skipping) marks onboarding completed. */
    public static boolean isUserRegistered(Context context) {
        return AppPreferences.getInstance(context).isOnboardingCompleteTracked();
    }

    /** Remote switch: when true, onboarding leaves with rate=no (no rate dialog). */
    public static boolean isRateDisabled() {
        return remoteFlag(KEY_RATE_DISABLED);
    }

    /** The same remote switch under the registration screen's name: true sends rate=no. */
    public static boolean shouldAskRate() {
        return isRateDisabled();
    }

    /** Remote switch: the premium screen is shown on the first two presses instead of one. */
    public static boolean allowsExtraPrompt() {
        return remoteFlag(KEY_EXTRA_PREMIUM_PROMPT);
    }

    /** The store offered this user an introductory price. */
    public static boolean isIntroEligible(Context context) {
        return !AppPreferences.getInstance(context).getIntroductoryPrice().isEmpty();
    }

    public static boolean shouldShowAds(Context context) {
        return !AppPreferences.getInstance(context).isPremium();
    }

    public static boolean shouldShowRating(Context context) {
        return !isRateDisabled() && AppPreferences.getInstance(context).isReviewAllowed();
    }

    private static boolean remoteFlag(String key) {
        return "true".equals(FirebaseRemoteConfig.getInstance().getString(key));
    }
}
