/*
 * Holds one store product's identity, type and pricing, plus free-trial and introductory-offer
 * details. It also keeps mutable purchase state (order id, purchase token, legality), changed only
 * through the three setters. Three constructors chain: the two-argument one passes a mask to the
 * default-argument form. That form substitutes defaults for flagged parameters and calls the full
 * constructor, which checks non-null fields and assigns all of them. The nested enums supply the
 * type and legality values.
 */
package billing3;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Product {

    /**
     * Immutable identifier; the only parameter with no default, and the key that sku-based lookups
     * match.
     */
    private final String sku;

    /**
     * Not final, but no setter changes it; isConsumable and isSubscription compare it by enum
     * identity.
     */
    private ProductType productType;

    /**
     * Defaults to an empty string, and the constructor and setter both reject null.
     */
    private String orderId;

    /**
     * Like orderId, this is an empty string until set and can never be null.
     */
    private String purchaseToken;

    private float priceAmount;

    private String price;

    private String name;

    private String description;

    private String currency;

    private long priceAmountMicros;

    /**
     * Nullable: null or an all-zero Period both mean no free trial.
     */
    private Period trialPeriod;

    private Period introductoryPricePeriod;

    private String introductoryPrice;

    private Float introductoryPriceAmount;

    /**
     * Defaults to NOT_DETECTED; setLegalityState replaces it with any non-null state.
     */
    private Product.LegalityState legalityState;

    private String subscriptionPeriod;

    /**
     * Offer position within the product; defaults to 0, which is what the controller's lookups
     * request.
     */
    private int offerIndex;

    private List<String> offerTags;

    public final String getCurrency() {
        return this.currency;
    }

    public final Period getTrialPeriod() {
        return this.trialPeriod;
    }

    /**
     * True only when trialPeriod is non-null and at least one component is non-zero. For example,
     * 0 years, 0 months and 3 days gives true, while null or all zeros gives false.
     */
    public final boolean hasFreeTrial() {
        return !PeriodKt.isEmpty(this.trialPeriod);
    }

    public final String getIntroductoryPrice() {
        return this.introductoryPrice;
    }

    public final Period getIntroductoryPricePeriod() {
        return this.introductoryPricePeriod;
    }

    public final Product.LegalityState getLegalityState() {
        return this.legalityState;
    }

    public final int getOfferIndex() {
        return this.offerIndex;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getPrice() {
        return this.price;
    }

    public final float getPriceAmount() {
        return this.priceAmount;
    }

    public final Product.ProductType getProductType() {
        return this.productType;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final String getSku() {
        return this.sku;
    }

    public final boolean isConsumable() {
        return this.productType == Product.ProductType.CONSUMABLE;
    }

    public final boolean isSubscription() {
        return this.productType == Product.ProductType.SUBSCRIPTION;
    }

    /**
     * Each setter throws on null through checkNotNullParameter, keeping these fields non-null.
     */
    public final void setLegalityState(Product.LegalityState legalityState) {
        Intrinsics.checkNotNullParameter(legalityState, "<set-?>");
        this.legalityState = legalityState;
    }

    public final void setOrderId(String orderId) {
        Intrinsics.checkNotNullParameter(orderId, "<set-?>");
        this.orderId = orderId;
    }

    public final void setPurchaseToken(String purchaseToken) {
        Intrinsics.checkNotNullParameter(purchaseToken, "<set-?>");
        this.purchaseToken = purchaseToken;
    }

    /**
     * Prints every field except priceAmountMicros; trialPeriod appears under two labels.
     */
    public String toString() {
        return "IaProduct(sku='" + this.sku + "', productType=" + this.productType + ", orderId='" + this.orderId + "', purchaseToken='" + this.purchaseToken + "', priceAmount=" + this.priceAmount + ", price='" + this.price + "', name='" + this.name + "', description='" + this.description + "', currency='" + this.currency + "', trialPeriod=" + this.trialPeriod + ", freeTrialPeriod=" + this.trialPeriod + ", introductoryPricePeriod=" + this.introductoryPricePeriod + ", introductoryPrice=" + this.introductoryPrice + ", introductoryPriceAmount=" + this.introductoryPriceAmount + ", legalityState=" + this.legalityState + ", subscriptionPeriod='" + this.subscriptionPeriod + "', offerIndex=" + this.offerIndex + ", offerTags=" + this.offerTags + ")";
    }

    /**
     * Rejects null for every reference parameter except the two periods, introductoryPrice and
     * introductoryPriceAmount, which may be null. offerTags is stored as the list passed in.
     */
    public Product(
            String sku,
            Product.ProductType productType,
            String orderId,
            String purchaseToken,
            float priceAmount,
            String price,
            String name,
            String description,
            String currency,
            long priceAmountMicros,
            Period trialPeriod,
            Period introductoryPricePeriod,
            String introductoryPrice,
            Float introductoryPriceAmount,
            Product.LegalityState legalityState,
            String subscriptionPeriod,
            int offerIndex,
            List<String> offerTags
    ) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(productType, "productType");
        Intrinsics.checkNotNullParameter(orderId, "orderId");
        Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
        Intrinsics.checkNotNullParameter(price, "price");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(legalityState, "legalityState");
        Intrinsics.checkNotNullParameter(subscriptionPeriod, "subscriptionPeriod");
        Intrinsics.checkNotNullParameter(offerTags, "offerTags");

        this.sku = sku;
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.priceAmount = priceAmount;
        this.price = price;
        this.name = name;
        this.description = description;
        this.currency = currency;
        this.priceAmountMicros = priceAmountMicros;
        this.trialPeriod = trialPeriod;
        this.introductoryPricePeriod = introductoryPricePeriod;
        this.introductoryPrice = introductoryPrice;
        this.introductoryPriceAmount = introductoryPriceAmount;
        this.legalityState = legalityState;
        this.subscriptionPeriod = subscriptionPeriod;
        this.offerIndex = offerIndex;
        this.offerTags = offerTags;
    }

    // Default-argument form: each set mask bit replaces the matching argument with its default.
    public Product(
            String sku,
            Product.ProductType productType,
            String orderId,
            String purchaseToken,
            float priceAmount,
            String price,
            String name,
            String description,
            String currency,
            long priceAmountMicros,
            Period trialPeriod,
            Period introductoryPricePeriod,
            String introductoryPrice,
            Float introductoryPriceAmount,
            Product.LegalityState legalityState,
            String subscriptionPeriod,
            int offerIndex,
            List offerTags,
            int mask,
            DefaultConstructorMarker marker
    ) {
        // Bits double per parameter in order; bit 1 would be sku, which has no default and always
        // passes through. Bit 2 replaces productType with SUBSCRIPTION.
        if ((mask & 2) != 0) {
            productType = ProductType.SUBSCRIPTION;
        }

        if ((mask & 4) != 0) {
            orderId = "";
        }

        if ((mask & 8) != 0) {
            purchaseToken = "";
        }

        if ((mask & 16) != 0) {
            priceAmount = 0.0F;
        }

        if ((mask & 32) != 0) {
            price = "";
        }

        if ((mask & 64) != 0) {
            name = "";
        }

        if ((mask & 128) != 0) {
            description = "";
        }

        if ((mask & 256) != 0) {
            currency = "";
        }

        if ((mask & 512) != 0) {
            priceAmountMicros = 0L;
        }

        // Defaults for the four nullable fields are null, which the full constructor accepts.
        if ((mask & 1024) != 0) {
            trialPeriod = (Period) null;
        }

        if ((mask & 2048) != 0) {
            introductoryPricePeriod = (Period) null;
        }

        if ((mask & 4096) != 0) {
            introductoryPrice = (String) null;
        }

        if ((mask & 8192) != 0) {
            introductoryPriceAmount = (Float) null;
        }

        if ((mask & 16384) != 0) {
            legalityState = LegalityState.NOT_DETECTED;
        }

        if ((mask & '耀') != 0) {
            subscriptionPeriod = "";
        }

        if ((mask & 65536) != 0) {
            offerIndex = 0;
        }

        if ((mask & 131072) != 0) {
            // The default offerTags is an empty list rather than null, so the full constructor's
            // check passes.
            offerTags = CollectionsKt.emptyList();
        }

        // Runs after every substitution, so the full constructor's null checks see the defaults
        // rather than the caller's nulls.
        this(
                sku, productType, orderId, purchaseToken, priceAmount, price, name, description, currency, priceAmountMicros,
                trialPeriod, introductoryPricePeriod, introductoryPrice, introductoryPriceAmount, legalityState, subscriptionPeriod, offerIndex, offerTags
        );
    }

    /**
     * Mask 262140 is 2^18 − 4: bits 4 through 131072 are set and bits 1 and 2 are clear. So sku
     * and type are kept, and all sixteen other arguments take defaults; the nulls and zeros passed
     * here are discarded.
     */
    public Product(String sku, Product.ProductType type) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(type, "type");

        this(
                sku, type, null, null, 0.0F, null, null, null, null, 0L, null, null, null, null, null, null, 0, null, 262140, null
        );

    }

    /**
     * NOT_DETECTED is the value the default-argument constructor assigns.
     */
    public static enum LegalityState {
        NOT_DETECTED,
        FAKE,
        LEGAL;

        /**
         * Built once from values() and returned unchanged by getEntries.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Product.LegalityState> getEntries() {
            return $ENTRIES;
        }
    }

    /**
     * Each constant carries a lowercase type string, returned by getType.
     */
    public static enum ProductType {
        NON_CONSUMABLE("nonConsumable"),
        CONSUMABLE("consumable"),
        SUBSCRIPTION("subscription");

        /**
         * Holds no members; its only constructors are the private one and a marker-taking one that
         * delegates to it.
         */
        public static final Product.ProductType.Companion Companion = new Product.ProductType.Companion(null);
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final String type;

        public static EnumEntries<Product.ProductType> getEntries() {
            return $ENTRIES;
        }

        public final String getType() {
            return this.type;
        }

        ProductType(String type) {
            this.type = type;
        }

        public static final class Companion {

            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
}
