package billing2;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import billing3.BillingRuntimeException;
import billing3.Product;

import java.util.Iterator;
import java.util.List;

/**
 * Starts the purchase flow once product details are known. If no details match the product's sku,
 * it reports failure instead.
 */
final class ProductDetailsLauncher extends h8.s_2 implements g8.l_2 {
    final Product product;
    final String oldPurchaseToken;
    final BillingManager manager;
    final Activity activity;

    ProductDetailsLauncher(Product product, String oldPurchaseToken, BillingManager manager, Activity activity) {
        super(1);
        this.product = product;
        this.oldPurchaseToken = oldPurchaseToken;
        this.manager = manager;
        this.activity = activity;
    }

    public final void launch(final List<ProductDetails> productsDetails) {
        h8.r_2.e(productsDetails, "productsDetails");
        Iterable<ProductDetails> candidates = productsDetails;
        Iterator<ProductDetails> iterator = candidates.iterator();

        ProductDetails match;
        while (true) {
            if (iterator.hasNext()) {
                match = iterator.next();
                // The first details entry whose id matches the product's sku is used. Later
                // duplicates are ignored.
                if (!h8.r_2.a(match.d(), product.getSku())) {
                    continue;
                }
                break;
            }

            match = null;
            break;
        }

        ProductDetails productDetails = match;
        if (productDetails != null) {
            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.a();
            h8.r_2.d(flowParamsBuilder, "newBuilder(...)");
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.f();
            ProductDetails.SubscriptionOfferDetails offer;
            String offerToken;
            // Products with no subscription offer list are sent an empty offer token. Otherwise
            // the token comes from the offer at the product's offer index.
            if (offers == null || (offer = offers.get(product.getOfferIndex())) == null || (offerToken = offer.b()) == null) {
                offerToken = "";
            }

            flowParamsBuilder.setProductDetailsParamsList(v7.l_2.b(BillingFlowParams.ProductDetailsParams.a().setProductDetails(productDetails).setOfferToken(offerToken).a()));
            String previousToken = oldPurchaseToken;
            if (previousToken != null) {
                // The old token links this purchase to the existing subscription it replaces.
                BillingFlowParams.SubscriptionUpdateParams oldPurchaseParams = BillingFlowParams.SubscriptionUpdateParams.a().b(previousToken).d(1).a();
                h8.r_2.d(oldPurchaseParams, "build(...)");
                flowParamsBuilder.setSubscriptionUpdateParams(oldPurchaseParams);
            }

            BillingClient client = BillingManager.getBillingClient(manager);
            if (client == null) {
                h8.r_2.p("playStoreBillingClient");
                client = null;
            }

            client.launchBillingFlow(activity, flowParamsBuilder.a());
        } else {
            BillingRuntimeException exception = new BillingRuntimeException("Couldn't find SkuDetails for " + product.getSku());
            BillingManager.notifyPurchaseFailedStatic(manager, product, exception);
        }
    }

    @Override
    public Object invoke(Object value) {
        this.launch((List) value);
        return u7.s_2.a;
    }
}
