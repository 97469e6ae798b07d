/*
 * Wires Google Play billing for eight fixed products and turns billing outcomes into stored app
 * state, analytics and local broadcasts. The constructor builds the products, a
 * GoogleBillingProvider and a BillingManager, and hands the manager an init listener, a
 * PurchaseEventLogger and a PurchaseHandler. When the purchaser initializes, the listener saves
 * the premium flag and offer prices into AppPreferences and broadcasts BILLING_INITIALIZED. When a
 * purchase is acknowledged, PurchaseHandler records it to AppsFlyer, Firebase and Analytics, marks
 * the user premium and broadcasts PURCHASE_ACKNOWLEDGED. hasPremium reads purchase state from the
 * shared billing provider, and the remaining public methods forward lifecycle calls to the
 * manager.
 */
package subscription;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import billing.GoogleBillingProvider;

import billing3.BillingManager;
import billing3.Period;
import billing3.Product;
import billing3.ProductPurchaser;
import billing3.ProductStorage;
import billing3.PurchaseCallback;
import billing3.PurchaserInitListener;

import constants.AnalyticsEvents;

import utils.AppPreferences;
import utils.IntentKeys;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;

public final class SubscriptionManager {
    /**
     * Static instance whose getTag supplies the log tag used here and by PurchaseEventLogger.
     */
    public static final Companion companion = new Companion();
    /**
     * Set in the static block, which runs before any constructor, so the provider built in the
     * constructor receives its value.
     */
    private static final String publicKey;
    private static final String billingTest;
    /**
     * Assigned once, at the end of the constructor; the forwarding methods still check it for null
     * before use.
     */
    private BillingManager<GoogleBillingProvider> billingManager;
    /**
     * Each product field must also appear in the products array and in hasPremium; a product left
     * out of either is not passed to BillingManager or not counted toward premium.
     */
    private final Product subscriptionWeek;
    private final Product subscriptionWeek2;
    private final Product subscriptionMonth;
    private final Product subscriptionMonth2;
    private final Product subscriptionYear;
    private final Product subscriptionYearNew;
    private final Product contentYear;
    private final Product introductoryOfferMonth;
    /**
     * Shared by the BillingManager, the init listener and hasPremium, so purchase state and
     * product lookups all read the same provider.
     */
    private final GoogleBillingProvider billing;
    /**
     * Application context, used by the callbacks for preferences, analytics and broadcasts.
     */
    private Context appContext;

    /**
     * Returns the "BILLING_TEST" constant, which Companion.getTag uses as the log tag.
     */
    public static final String getTestSource() {
        return billingTest;
    }

    /**
     * Purchase callback; only onAcknowledged acts, and the other callbacks have empty bodies.
     */
    private final class PurchaseHandler implements PurchaseCallback {
        private final String source;

        public PurchaseHandler(String source) {
            this.source = source;
        }

        @Override
        public void onPurchased(Product product) {
        }

        @Override
        public void onAcknowledged(Product product) {
            // Analytics are recorded first, then the premium flag is saved, then the broadcast
            // goes out, so a receiver of PURCHASE_ACKNOWLEDGED that reads AppPreferences already
            // sees premium set.
            recordPurchase(product);

            AppPreferences.getInstance(appContext).setPremium(true);

            Intent intent = new Intent(IntentKeys.PURCHASE_ACKNOWLEDGED);
            if (null != appContext) {
                LocalBroadcastManager.getInstance(appContext.getApplicationContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onPurchaseFailed(Product product, Throwable cause) {
        }

        @Override
        public void onRestored(Product product) {
        }

        @Override
        public void onInvalidated(Product product) {
        }
    }

    /**
     * The BillingManager is created last because it takes the product list, provider, listener,
     * logger and handler built before it.
     */
    public SubscriptionManager(Application application) {
        this.subscriptionWeek = new Product("dallatix_subscription_week", Product.ProductType.SUBSCRIPTION);
        this.subscriptionWeek2 = new Product("dallatix_subscription_week_2", Product.ProductType.SUBSCRIPTION);
        this.subscriptionMonth = new Product("dallatix_subscription_month", Product.ProductType.SUBSCRIPTION);
        this.subscriptionMonth2 = new Product("dallatix_subscription_month_2", Product.ProductType.SUBSCRIPTION);
        this.subscriptionYear = new Product("dallatix_subscription_year", Product.ProductType.SUBSCRIPTION);
        this.subscriptionYearNew = new Product("dallatix_subscription_year_new", Product.ProductType.SUBSCRIPTION);
        this.contentYear = new Product("dallatix_content_year", null, null, null, 0.0F, null, null, null, null, 0L, null, null, null, null, null, null, 0, null, 262142, null);
        this.introductoryOfferMonth = new Product("dallatix_subscription_month_introductory_offer", Product.ProductType.SUBSCRIPTION);
        this.billing = new GoogleBillingProvider(application, SubscriptionManager.publicKey, true, null, 8, null);

        // The array size matches the eight product fields; the list built from it is the product
        // set given to BillingManager.
        Product[] products = new Product[8];
        products[0] = subscriptionWeek;
        products[1] =  subscriptionWeek2;
        products[2] =  subscriptionMonth;
        products[3] =  subscriptionMonth2;
        products[4] =  subscriptionYear;
        products[5] = subscriptionYearNew;
        products[6] =  contentYear;
        products[7] =  introductoryOfferMonth;
        List<Product> productList = CollectionsKt.listOf(products);

            // Assigned before the BillingManager exists, so the listener and handler it later
            // calls have appContext to work with.
            Context context = application.getApplicationContext();
            this.appContext = context;

        PurchaseHandler purchaseHandler = new PurchaseHandler("Purchase notification");
        PurchaserInitListener purchaserInitListener = new PurchaserInitListener() {
            @Override
            public void onInitError(Throwable th) {
                Log.d(companion.getTag(), "onPurchaserInitError :: " + th);
            }

            @Override
            public void onInitialized() {
                Log.d(companion.getTag(), "onPurchaserInited");

                // Runs before the premium check below, so hasPremium reads the provider after
                // clear.
                billing.clear();

                AppPreferences preferences = AppPreferences.getInstance(appContext);
                // Stores the live result of hasPremium, true if any of the eight products is
                // purchased, overwriting any earlier flag.
                preferences.setPremium(SubscriptionManager.this.hasPremium());
                Log.d(companion.getTag(), "isPremium = " + preferences.isPremium() + ", " + SubscriptionManager.this.hasPremium());

                // Store the offer prices of the introductory month and the new yearly product
                Product introductoryOfferMonth = ProductStorage.FindProductHelper.findProduct(billing, "dallatix_subscription_month_introductory_offer", 0, 2, null);
                // A product that is not found stores null for both the price and the introductory
                // price instead of failing.
                AppPreferences.getInstance(appContext).setPrice(introductoryOfferMonth != null ? introductoryOfferMonth.getPrice() : null);
                AppPreferences.getInstance(appContext).setIntroductoryPrice(introductoryOfferMonth != null ? introductoryOfferMonth.getIntroductoryPrice() : null);
                Period introductoryPeriod;
                String introductoryPeriodDays;
                // The assignment inside the condition happens only when the product exists; a
                // period whose getDays() returns 7 is stored as "7", and a missing product or
                // period stores null.
                if (introductoryOfferMonth != null && (introductoryPeriod = introductoryOfferMonth.getIntroductoryPricePeriod()) != null) {
                    introductoryPeriodDays = Integer.valueOf(introductoryPeriod.getDays()).toString();
                } else {
                    introductoryPeriodDays = null;
                }
                AppPreferences.getInstance(appContext).setIntroductoryPricePeriod(introductoryPeriodDays);

                Product yearNew = ProductStorage.FindProductHelper.findProduct(billing, "dallatix_subscription_year_new", 0, 2, null);
                // Same null rule as above: the year price is stored as null when the product is
                // not found.
                AppPreferences.getInstance(appContext).setYearPrice(yearNew != null ? yearNew.getPrice() : null);

                // Sent after all preference writes, so receivers of BILLING_INITIALIZED can read
                // the saved premium flag and prices.
                Intent intent = new Intent(IntentKeys.BILLING_INITIALIZED);
                if (null != appContext) {
                    LocalBroadcastManager.getInstance(appContext.getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onStorageError(ProductStorage productStorage, Throwable th) {
            }
        };
        Context applicationContext = application.getApplicationContext();
        PurchaseEventLogger eventLogger = new PurchaseEventLogger();
        // Receives the same billing provider that the listener and hasPremium read, so all three
        // see one view of purchases.
        BillingManager<GoogleBillingProvider> billingManager = new BillingManager<>(applicationContext, billing, productList, purchaserInitListener, eventLogger, purchaseHandler, null, 64, null);
            this.billingManager = billingManager;
    }

    /**
     * Starts a purchase of the introductory monthly offer with a fresh handler labelled "Button
     * click" and source "testSource"; does nothing if billingManager is null.
     */
    public final void testPurchase() {
            BillingManager<GoogleBillingProvider> manager = this.billingManager;
            if (manager != null) {
                ProductPurchaser.PurchaserDefaults.purchase(manager, introductoryOfferMonth, new PurchaseHandler("Button click"), "testSource", null, null, 24, null);
            }
    }

    public final void endConnection() {
            BillingManager<GoogleBillingProvider> manager = this.billingManager;
        if (manager != null) {
            manager.endConnection();
        }
    }

    /**
     * Passes the activity result straight to the billing manager; skipped when billingManager is
     * null.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingManager<GoogleBillingProvider> manager = this.billingManager;
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Premium as soon as any of the known products is purchased
    public final boolean hasPremium() {
        // The chain stops at the first purchased product and returns false only when none of the
        // eight is purchased.
        return billing.isPurchased(subscriptionWeek) || billing.isPurchased(subscriptionWeek2)
                || billing.isPurchased(subscriptionMonth) || billing.isPurchased(subscriptionMonth2)
                || billing.isPurchased(subscriptionYear) || billing.isPurchased(subscriptionYearNew)
                || billing.isPurchased(contentYear) || billing.isPurchased(introductoryOfferMonth);
    }

    /**
     * Called from PurchaseHandler.onAcknowledged; sends the same purchase details to three
     * analytics sinks in two shapes.
     */
    public final void recordPurchase(Product product) {
        // The custom event name is the SKU plus a suffix, so "dallatix_subscription_week" gives
        // "dallatix_subscription_week_subscribed".
        Analytics.getInstance(appContext).logCustomEvent(product.getSku() + "_subscribed");
        Analytics.getInstance(appContext).trackEvent(AnalyticsEvents.SUBSCRIBED);

        // The map goes to AppsFlyer and the Bundle to Firebase and Analytics; every field is
        // written to both, except that the Bundle holds the price as a String made by
        // String.valueOf.
        Map<String, Object> purchaseResponseMap = new HashMap<String, Object>();
        Bundle subscriptionDetailBundle = new Bundle();

        purchaseResponseMap.put("purchase_token", product.getPurchaseToken());
        subscriptionDetailBundle.putString("purchase_token", product.getPurchaseToken());

        purchaseResponseMap.put("currency", product.getCurrency());
        purchaseResponseMap.put("price", product.getPriceAmount());
        subscriptionDetailBundle.putString("currency", product.getCurrency());
        subscriptionDetailBundle.putString("price", String.valueOf(product.getPriceAmount()));

        purchaseResponseMap.put("order_id", product.getOrderId());
        subscriptionDetailBundle.putString("order_id", product.getOrderId());

        // trial and screen_name are fixed values, sent the same for every product.
        purchaseResponseMap.put("trial", "true");
        subscriptionDetailBundle.putString("trial", "true");

        purchaseResponseMap.put("screen_name", "MainPremiumScreen");
        subscriptionDetailBundle.putString("screen_name", "MainPremiumScreen");

        purchaseResponseMap.put("product_id", product.getSku());
        subscriptionDetailBundle.putString("product_id", product.getSku());


        // All three sinks use the event name "subs_purchase_completed".
        AppsFlyerLib.getInstance().logEvent(appContext, "subs_purchase_completed", purchaseResponseMap);

        FirebaseAnalytics.getInstance(appContext).logEvent("subs_purchase_completed", subscriptionDetailBundle);
        Analytics.getInstance(appContext).logEvent("subs_purchase_completed", subscriptionDetailBundle);
    }

    /**
     * Holds getTag so other classes in the package can reach the tag through the static companion
     * field.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return SubscriptionManager.getTestSource();
        }
    }

    static {
        // Runs once at class initialization, before any SubscriptionManager is constructed.
        publicKey = "YOUR_PLAY_LICENSE_KEY";
        billingTest = "BILLING_TEST";
    }
}
