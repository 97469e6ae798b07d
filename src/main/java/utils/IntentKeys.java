package utils;

/**
 * Local broadcast actions and extras. Sender and receiver names of one broadcast share a value.
 */
public class IntentKeys {
    /** Rate dialog "yes": the screens that listen start the in-app review flow. */
    public static final String RATE_REQUEST = "review_request";
    public static final String REVIEW_ACTION = RATE_REQUEST;
    public static final String REVIEW_RESULT_ACTION = RATE_REQUEST;

    /** Billing has stored the prices: price texts are redrawn. */
    public static final String BILLING_INITIALIZED = "refresh_prices";
    public static final String ACTION_REFRESH_PRICES = BILLING_INITIALIZED;

    /** A purchase was acknowledged: the premium and onboarding screens close. */
    public static final String PURCHASE_ACKNOWLEDGED = "premium_close";
    public static final String ACTION_CLOSE = PURCHASE_ACKNOWLEDGED;

    /** Next on an onboarding page; EXTRA_PAGE holds the page index. */
    public static final String ACTION_ONBOARDING_PAGE = "onboarding_page";
    public static final String EXTRA_PAGE = "page";
}
