/*
 * Wraps one private SharedPreferences file behind a per-application singleton, with a typed getter
 * and setter for each key. Every setter uses apply, so reads see the new value at once while the
 * disk write happens in the background. Some keys are reached through several method names that
 * all share one key. Defaults differ per key and carry meaning, such as -1 for a time never stored
 * and true for a prompt that has not yet been turned off.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and flags (one SharedPreferences file). Where callers use two names
 * for one value, both names read or write the same key.
 */
public class AppPreferences {
    /**
     * File name on disk; renaming it loses every stored setting.
     */
    private static final String PREFS_NAME = "app_preferences";
    /**
     * The key strings are what is stored on disk; changing one makes its old value unreadable.
     */
    private static final String KEY_COMPLETED_SETUP = "completed_setup";
    private static final String KEY_REMOTE_CONFIG_PENDING = "remote_config_pending";
    private static final String KEY_ONBOARDING_SHOWN_TIME = "onboarding_shown_time";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_ONBOARDING_COMPLETED = "onboarding_completed";
    private static final String KEY_ONBOARDING_FINISH_TRACKED = "onboarding_finish_tracked";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_PURCHASE_TIME = "purchase_time";
    private static final String KEY_PAID_USER = "paid_user";
    private static final String KEY_SHOW_RATE_DIALOG = "show_rate_dialog";
    private static final String KEY_SHARE_FLAG = "share_flag";
    private static final String KEY_SHOW_FIRST_EXPERIENCE = "show_first_experience";
    private static final String KEY_TEMPLATE_OPENS = "template_opens";
    private static final String KEY_SESSION_COUNT = "session_count";
    private static final String KEY_FIRST_CUSTOM_TEMPLATE = "first_custom_template_available";
    private static final String KEY_PRICE = "price";
    private static final String KEY_INTRODUCTORY_PRICE = "introductory_price";
    private static final String KEY_INTRODUCTORY_PERIOD = "introductory_price_period";
    private static final String KEY_YEAR_PRICE = "year_price";

    /**
     * Shared across threads through the synchronized getInstance.
     */
    private static AppPreferences instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application. */
    public static synchronized AppPreferences getInstance(Context context) {
        // A new instance is made when the application context changes, so the cached one is never
        // used with a different application.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Alias for getInstance.
     */
    public static AppPreferences get(Context context) {
        return getInstance(context);
    }

    public boolean hasCompletedSetup() {
        return prefs.getBoolean(KEY_COMPLETED_SETUP, false);
    }

    public void setCompletedSetup(boolean completed) {
        prefs.edit().putBoolean(KEY_COMPLETED_SETUP, completed).apply();
    }

    public boolean isRemoteConfigPending() {
        // Defaults to true, so a fresh install counts as waiting for remote config until this is
        // set false.
        return prefs.getBoolean(KEY_REMOTE_CONFIG_PENDING, true);
    }

    public void setRemoteConfigPending(boolean pending) {
        prefs.edit().putBoolean(KEY_REMOTE_CONFIG_PENDING, pending).apply();
    }

    /** -1 until a time is stored. */
    public long getOnboardingShownTime() {
        return prefs.getLong(KEY_ONBOARDING_SHOWN_TIME, -1);
    }

    public void setOnboardingShownTime(long time) {
        prefs.edit().putLong(KEY_ONBOARDING_SHOWN_TIME, time).apply();
    }

    /** -1 until a time is stored. */
    public long getFirstLaunchTime() {
        return prefs.getLong(KEY_FIRST_LAUNCH_TIME, -1);
    }

    public void setFirstLaunchTime(long time) {
        prefs.edit().putLong(KEY_FIRST_LAUNCH_TIME, time).apply();
    }

    /** The stored launch time that the title screen compares with (the first launch time). */
    public long lastOpenTime() {
        // Reads the same key as getFirstLaunchTime; no separate last-open value is stored.
        return getFirstLaunchTime();
    }

    /** Also read as "registered" by StorageUtils.isUserRegistered. */
    public void setOnboardingCompleted(boolean completed) {
        // Writes the same key that isOnboardingCompleteTracked reads.
        prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETED, completed).apply();
    }

    public boolean isOnboardingCompleteTracked() {
        return prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false);
    }

    public boolean isOnboardingFinishTracked() {
        return prefs.getBoolean(KEY_ONBOARDING_FINISH_TRACKED, false);
    }

    public void setOnboardingFinishTracked(boolean tracked) {
        prefs.edit().putBoolean(KEY_ONBOARDING_FINISH_TRACKED, tracked).apply();
    }

    /** Set only from the billing chain. */
    public boolean isPremium() {
        // False on a fresh install.
        return prefs.getBoolean(KEY_PREMIUM, false);
    }

    /** Becoming premium also stores the purchase time that getPurchaseTime returns. */
    public void setPremium(boolean premium) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_PREMIUM, premium);
        // isPremium still reads the old value here because the edit is not applied yet. So the
        // time is stored only on a false-to-true change: setting true twice keeps the first time,
        // while false and then true stores a new one.
        if (premium && !isPremium()) {
            editor.putLong(KEY_PURCHASE_TIME, System.currentTimeMillis());
        }
        editor.apply();
    }

    /** 0 until the user has become premium. */
    public long getPurchaseTime() {
        // setPremium(false) leaves the stored time in place.
        return prefs.getLong(KEY_PURCHASE_TIME, 0L);
    }

    /** Attribution mark only (paid install campaign); it does not grant premium. */
    public void setPaidUser(boolean paidUser) {
        prefs.edit().putBoolean(KEY_PAID_USER, paidUser).apply();
    }

    /** The rate dialog's "yes" sets false, which stops the review prompts for good. */
    public void setShowRateDialog(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_RATE_DIALOG, show).apply();
    }

    public boolean isReviewAllowed() {
        // Defaults to true, so the review prompt is allowed until setShowRateDialog(false) is
        // called.
        return prefs.getBoolean(KEY_SHOW_RATE_DIALOG, true);
    }

    public boolean hasShareFlag() {
        return prefs.getBoolean(KEY_SHARE_FLAG, false);
    }

    public void setShareFlag(boolean flag) {
        prefs.edit().putBoolean(KEY_SHARE_FLAG, flag).apply();
    }

    public boolean shouldShowFirstExperience() {
        // True on a fresh install until set false.
        return prefs.getBoolean(KEY_SHOW_FIRST_EXPERIENCE, true);
    }

    public void setShowFirstExperience(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_FIRST_EXPERIENCE, show).apply();
    }

    public int getTemplateOpens() {
        // Starts at 0; the setter stores whatever total it is given, so counting up takes a read
        // followed by a write.
        return prefs.getInt(KEY_TEMPLATE_OPENS, 0);
    }

    public void setTemplateOpens(int count) {
        prefs.edit().putInt(KEY_TEMPLATE_OPENS, count).apply();
    }

    public int getSessionCount() {
        return prefs.getInt(KEY_SESSION_COUNT, 0);
    }

    public void setSessionCount(int count) {
        prefs.edit().putInt(KEY_SESSION_COUNT, count).apply();
    }

    public boolean isFirstCustomTemplateAvailable() {
        // True until set false.
        return prefs.getBoolean(KEY_FIRST_CUSTOM_TEMPLATE, true);
    }

    public void setFirstCustomTemplateAvailable(boolean available) {
        prefs.edit().putBoolean(KEY_FIRST_CUSTOM_TEMPLATE, available).apply();
    }

    /** Price of the introductory monthly product; null removes it. */
    public void setPrice(String price) {
        // SharedPreferences treats a null string as removal, so getPrimaryPrice then returns "".
        prefs.edit().putString(KEY_PRICE, price).apply();
    }

    /** "" when no price is stored. */
    public String getPrimaryPrice() {
        return prefs.getString(KEY_PRICE, "");
    }

    public void setIntroductoryPrice(String price) {
        prefs.edit().putString(KEY_INTRODUCTORY_PRICE, price).apply();
    }

    public String getIntroductoryPrice() {
        return prefs.getString(KEY_INTRODUCTORY_PRICE, "");
    }

    /** Day count of the introductory period as text (e.g. "7"); read back as trial period/days. */
    public void setIntroductoryPricePeriod(String days) {
        prefs.edit().putString(KEY_INTRODUCTORY_PERIOD, days).apply();
    }

    public String getTrialPeriod() {
        // Returns "" until a period is stored, so callers that parse a number must handle it.
        return prefs.getString(KEY_INTRODUCTORY_PERIOD, "");
    }

    public String getTrialDays() {
        // Same key and value as getTrialPeriod.
        return getTrialPeriod();
    }

    public void setYearPrice(String price) {
        prefs.edit().putString(KEY_YEAR_PRICE, price).apply();
    }
}
