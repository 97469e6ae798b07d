package billing;

import h8.j_2;
import h8.r_2;

import billing3.ActivityProvider;
import billing3.BillingProviderBase;
import billing3.Product;

import q8.f_2;

public abstract class BaseGoogleBilling extends BillingProviderBase {
    public static final Companion Companion=new Companion(null);

    public BaseGoogleBilling(ActivityProvider activityProvider) {
        super(activityProvider);
        r_2.e(activityProvider, "activityProvider");
    }

    public boolean isGpaProduct(Product product) {
        r_2.e(product, "product");
        return f_2.p(product.getOrderId(), "GPA", true);
    }

    public void updateProductState(Product product, boolean purchased) {
        r_2.e(product, "product");
        product.setLegalityState(isGpaProduct(product) ? Product.LegalityState.LEGAL : purchased ? Product.LegalityState.FAKE : Product.LegalityState.NOT_DETECTED);
    }

    public static final class Companion {
        public Companion(j_2 defaultConstructorMarker) {
            this();
        }
        private Companion() {
        }
    }
}
