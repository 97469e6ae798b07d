package app.billing;

import h8.r_2;

import billing3.Product;

import exceptions.UnmatchedBranchException;

public final class ProductTypesKt {
    /**
     * Both consumable kinds share the "inapp" SKU type, subscriptions map to "subs", and any other
     * constant throws.
     */
    public static final String toSkuType(Product.ProductType productType) {
        String str;
        r_2.e(productType, "<this>");
        switch (productType) {
            case NON_CONSUMABLE:
            case CONSUMABLE:
                str = "inapp";
                break;
            case SUBSCRIPTION:
                str = "subs";
                break;
            default:
                throw new UnmatchedBranchException();
        }
        return str;
    }
}
