/*
 * Sorts purchased products into legality states by the order id they carry, on top of the shared
 * billing provider base. A product whose order id starts with "GPA", in any case, counts as legal.
 * Any other product is marked fake or not detected, depending on the purchased flag the caller
 * passes.
 */
package billing;

import billing3.ActivityProvider;
import billing3.BillingProviderBase;
import billing3.Product;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class BaseGoogleBilling extends BillingProviderBase {
    public static final Companion Companion=new Companion(null);

    public BaseGoogleBilling(ActivityProvider activityProvider) {
        super(activityProvider);
        Intrinsics.checkNotNullParameter(activityProvider, "activityProvider");
    }

    /**
     * The prefix test ignores case, so order ids starting with "GPA", "gpa" or "Gpa" all match.
     */
    public boolean isGpaProduct(Product product) {
        Intrinsics.checkNotNullParameter(product, "product");
        return StringsKt.startsWith(product.getOrderId(), "GPA", true);
    }

    /**
     * An order id starting with "GPA" wins over the flag. Otherwise purchased=true gives FAKE and
     * purchased=false gives NOT_DETECTED.
     */
    public void updateProductState(Product product, boolean purchased) {
        Intrinsics.checkNotNullParameter(product, "product");
        product.setLegalityState(isGpaProduct(product) ? Product.LegalityState.LEGAL : purchased ? Product.LegalityState.FAKE : Product.LegalityState.NOT_DETECTED);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
        private Companion() {
        }
    }
}
