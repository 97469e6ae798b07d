/*
 * Converts a billing product type to its SKU type string: both one-time kinds give "inapp", and
 * subscriptions give "subs".
 */
package app.billing;

import billing3.Product;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ProductTypesKt {
    public static final String toSkuType(Product.ProductType productType) {
        String str;
        Intrinsics.checkNotNullParameter(productType, "<this>");
        switch (productType) {
            case NON_CONSUMABLE:
            case CONSUMABLE:
                str = "inapp";
                break;
            case SUBSCRIPTION:
                str = "subs";
                break;
            // None of the three listed types reach this branch; any other enum value throws here
            // instead of returning null.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return str;
    }
}
