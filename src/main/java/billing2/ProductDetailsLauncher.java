/*
 * Opens the billing screen once product details arrive for launchPurchaseFlow, as the success
 * callback of querySkuDetails. It picks the details whose d() equals the product's sku, builds
 * flow params with an offer token and, when an old purchase token was given, update params from
 * it, then launches the flow on the manager's client. If nothing matches, the purchase is reported
 * failed instead. The flow's outcome later reaches BillingManager.onPurchasesUpdated through the
 * listener set on the client.
 */
package billing2;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import billing3.BillingRuntimeException;
import billing3.Product;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ProductDetailsLauncher extends Lambda implements Function1 {
    final Product product;
    /**
     * May be null; only a non-null value adds update params to the flow.
     */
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
        Intrinsics.checkNotNullParameter(productsDetails, "productsDetails");
        Iterable<ProductDetails> candidates = productsDetails;
        Iterator<ProductDetails> iterator = candidates.iterator();

        // Linear search for the first entry whose d() equals the sku; match ends up null when the
        // list is empty or no entry matches.
        ProductDetails match;
        while (true) {
            if (iterator.hasNext()) {
                match = iterator.next();
                if (!Intrinsics.areEqual(match.d(), product.getSku())) {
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
            Intrinsics.checkNotNullExpressionValue(flowParamsBuilder, "newBuilder(...)");
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.f();
            ProductDetails.SubscriptionOfferDetails offer;
            String offerToken;
            // Offer token comes from the f() entry at product.getOfferIndex(); when f() is null,
            // or that entry or its b() is null, an empty token is sent.
            if (offers == null || (offer = offers.get(product.getOfferIndex())) == null || (offerToken = offer.b()) == null) {
                offerToken = "";
            }

            flowParamsBuilder.setProductDetailsParamsList(CollectionsKt.listOf(BillingFlowParams.ProductDetailsParams.a().setProductDetails(productDetails).setOfferToken(offerToken).a()));
            String previousToken = oldPurchaseToken;
            if (previousToken != null) {
                // Built from the old token with d(1); a plain purchase without an old token sends
                // no update params.
                BillingFlowParams.SubscriptionUpdateParams oldPurchaseParams = BillingFlowParams.SubscriptionUpdateParams.a().b(previousToken).d(1).a();
                Intrinsics.checkNotNullExpressionValue(oldPurchaseParams, "build(...)");
                flowParamsBuilder.setSubscriptionUpdateParams(oldPurchaseParams);
            }

            BillingClient client = BillingManager.getBillingClient(manager);
            if (client == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playStoreBillingClient");
                client = null;
            }

            // The returned result is not checked; success, cancel and errors all arrive in
            // onPurchasesUpdated.
            client.launchBillingFlow(activity, flowParamsBuilder.a());
        } else {
            // Raised when no returned details match the sku, reported through the same failure
            // path as other flow errors.
            BillingRuntimeException exception = new BillingRuntimeException("Couldn't find SkuDetails for " + product.getSku());
            BillingManager.notifyPurchaseFailedStatic(manager, product, exception);
        }
    }

    @Override
    public Object invoke(Object value) {
        this.launch((List) value);
        return Unit.INSTANCE;
    }
}
