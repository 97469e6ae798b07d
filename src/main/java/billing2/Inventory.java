/*
 * Holds the store's product details and the account's purchases in two insertion-ordered maps and
 * turns them into Product values on request. Details arrive through addSkuDetails and purchases
 * through update or add. Only toProduct reads both maps together: it attaches the a() and e() of
 * the purchase stored under a detail's d() key to that product. Every public method except
 * findPurchase is synchronized on the instance, and findPurchase goes through the synchronized
 * getPurchase, so all map access happens under one lock.
 */
package billing2;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.l_2;

import billing.BillingPeriod;

import billing3.Period;
import billing3.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The store's product details and the account's purchases, each keyed by product id. Products are
 * built from the details, carrying the order id and token of the purchase when there is one.
 */
public final class Inventory {
    /**
     * Keyed by d() of each detail; LinkedHashMap keeps first-insertion order, which getAllProducts
     * follows.
     */
    private final Map<String, ProductDetails> details = new LinkedHashMap<>();
    /**
     * One purchase can sit under several keys, one for each string from its c().
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public final synchronized void addSkuDetails(List<? extends l_2> skuDetails) {
        for (l_2 item : skuDetails) {
            // The cast throws ClassCastException for any item that is not a ProductDetails.
            ProductDetails productDetails = (ProductDetails) item;
            // A later detail with the same key replaces the earlier one but keeps the earlier
            // one's place in the order.
            this.details.put(productDetails.d(), productDetails);
        }
    }

    /**
     * Only purchased (not pending) purchases are kept; a null list changes nothing.
     */
    public final synchronized void update(List<Purchase> newPurchases) {
        if (newPurchases != null) {
            for (Purchase purchase : newPurchases) {
                add(purchase);
            }
        }
    }

    public final synchronized void add(Purchase purchase) {
        // A purchase whose d() is not 1 is skipped, so it never replaces an entry already stored.
        if (purchase.d() == 1) {
            for (String sku : purchase.c()) {
                // A later purchase naming the same key overwrites the earlier one.
                this.purchases.put(sku, purchase);
            }
        }
    }

    /**
     * A purchase refused by the signature check is not kept, so it never counts as owned.
     */
    public final synchronized void remove(Purchase purchase) {
        // Removes every key that maps to an equal purchase, so a purchase stored under two keys
        // loses both.
        this.purchases.values().removeIf(purchase::equals);
    }

    public final synchronized Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }

    public final Purchase findPurchase(String sku) {
        return getPurchase(sku);
    }

    public final synchronized List<Purchase> getPurchases() {
        // The set folds duplicates from multi-key purchases: a purchase stored under two keys
        // comes back once, at the position of its first key.
        return new ArrayList<>(new LinkedHashSet<>(this.purchases.values()));
    }

    /**
     * Called once the product's purchase is consumed: the purchase goes, the details stay.
     */
    public final synchronized void removeProduct(String sku) {
        // Only this key goes; if the same purchase is also stored under other keys, those entries
        // stay.
        this.purchases.remove(sku);
    }

    public final synchronized Product findProduct(String sku, int offerIndex) {
        ProductDetails productDetails = this.details.get(sku);
        // Null when no details were added under the key; offerIndex selects the subscription offer
        // used by toProduct.
        return productDetails == null ? null : toProduct(productDetails, offerIndex);
    }

    public final synchronized List<Product> getAllProducts() {
        List<Product> products = new ArrayList<>();
        for (ProductDetails productDetails : this.details.values()) {
            // Always offer index 0; a product with no subscription offers falls back to its
            // one-time price.
            products.add(toProduct(productDetails, 0));
        }
        return products;
    }

    /**
     * The last pricing phase of the offer is the recurring price; an earlier free phase is the
     * trial and an earlier paid one the introductory price.
     */
    private Product toProduct(ProductDetails productDetails, int offerIndex) {
        // Empty strings and zero micros remain when there is neither an offer nor a one-time
        // price; trial and introductory values stay null unless a phase sets them.
        String price = "";
        String currency = "";
        long priceMicros = 0L;
        String subscriptionPeriod = "";
        Period trialPeriod = null;
        Period introductoryPeriod = null;
        String introductoryPrice = null;
        Float introductoryAmount = null;
        List<String> offerTags = Collections.emptyList();
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.f();
        // With no offers, or an offerIndex past the end of the list, the one-time branch is taken
        // instead.
        if (offers != null && offerIndex < offers.size()) {
            offerTags = offers.get(offerIndex).getOfferTags();
            List<ProductDetails.PricingPhase> phases = offers.get(offerIndex).getPricingPhases().getPricingPhaseList();
            // Example: phases free P1W, 990000 micros P1M and 4990000 micros P1M give a P1W trial,
            // an introductory amount of 0.99 and a recurring price of 4990000 micros. A lone phase
            // is only the recurring price. With several paid earlier phases, only the last one
            // stays as introductory.
            for (int i = 0; i < phases.size(); i++) {
                ProductDetails.PricingPhase phase = phases.get(i);
                if (i == phases.size() - 1) {
                    price = phase.getFormattedPrice();
                    priceMicros = phase.getPriceAmountMicros();
                    currency = phase.getPriceCurrencyCode();
                    subscriptionPeriod = phase.getBillingPeriod();
                } else if (phase.getPriceAmountMicros() == 0L) {
                    trialPeriod = BillingPeriod.Companion.parseOrNull(phase.getBillingPeriod());
                } else {
                    introductoryPrice = phase.getFormattedPrice();
                    // Micros to units: 990000 / 1000000F = 0.99.
                    introductoryAmount = phase.getPriceAmountMicros() / 1_000_000F;
                    introductoryPeriod = BillingPeriod.Companion.parseOrNull(phase.getBillingPeriod());
                }
            }
        } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            priceMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        // Looked up under the detail's own d() key, so a product is linked only to a purchase
        // whose c() strings include that key.
        Purchase purchase = this.purchases.get(productDetails.d());
        // Empty when there is no purchase or when its a() is null.
        String orderId = purchase == null || purchase.a() == null ? "" : purchase.a();
        String purchaseToken = purchase == null ? "" : purchase.e();
        // Any type other than "subs", one-time products included, becomes NON_CONSUMABLE.
        Product.ProductType type = "subs".equals(productDetails.getProductType()) ? Product.ProductType.SUBSCRIPTION : Product.ProductType.NON_CONSUMABLE;
        // The float price is priceMicros / 1000000F, so 4990000 micros gives 4.99; the other fixed
        // arguments do not depend on the details.
        return new Product(productDetails.d(), type, orderId, purchaseToken, priceMicros / 1_000_000F, price, "", "", currency, priceMicros,
                trialPeriod, introductoryPeriod, introductoryPrice, introductoryAmount, Product.LegalityState.NOT_DETECTED, subscriptionPeriod, offerIndex, offerTags);
    }
}
