/*
 * Tests the subscription path from SubscriptionManager through the billing3 controller and
 * storages, GoogleBillingProvider and the billing2 signature check, down to the BillingClient used
 * in tests. The end-to-end tests start a manager or the premium screen, then wait with runUntil
 * for a broadcast or a log line. They read the outcome from prefs and broadcasts, both of which
 * come from BillingTestBase. The unit tests wire PurchaseController and CompositeProductStorage to
 * the in-memory Store below and to listeners from record(), which write every callback name into
 * one list, so the order of calls can be asserted.
 */
package dallatix.talkingpets.my;

import static dallatix.talkingpets.my.BillingTestBase.INTRO;
import static dallatix.talkingpets.my.BillingTestBase.logged;
import static dallatix.talkingpets.my.BillingTestBase.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import billing.BillingPeriod;
import billing.GoogleBillingProvider;
import billing2.LoadErrorRunnable;
import billing2.PurchaseSignatureVerifier;
import billing3.ActiveSubscriptionStorage;
import billing3.ClearCallback;
import billing3.CompositeProductStorage;
import billing3.PreferenceCancelStorage;
import billing3.Product;
import billing3.ProductStorage;
import billing3.ProductStore;
import billing3.PurchaseCallback;
import billing3.PurchaseController;
import billing3.PurchaserInitListener;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import subscription.SubscriptionManager;
import utils.IntentKeys;

/** SubscriptionManager -> billing3 -> GoogleBillingProvider -> billing2 -> Play Billing stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BillingChainTest extends BillingTestBase {

    @Test
    public void startSetsPremiumFromWhatIsOwnedAndStoresTheStorePrices() throws Exception {
        // Premium is set beforehand so the test can show that startup overwrites it with what the
        // store actually owns.
        prefs.setPremium(true); // left from an earlier run: the store no longer holds a purchase
        new SubscriptionManager(app);
        // BILLING_INITIALIZED is broadcast once setup has finished, so everything asserted below
        // has been stored by then.
        runUntil(() -> broadcasts.contains(IntentKeys.BILLING_INITIALIZED));
        assertFalse(prefs.isPremium());
        assertEquals("$4.99", prefs.getPrimaryPrice());
        assertEquals("$0.99", prefs.getIntroductoryPrice());
        // The trial is stored as a bare count ("7"), which PriceFormatter puts into "the first 7
        // days".
        assertEquals("7", prefs.getTrialPeriod());
        assertEquals("$39.99", app.getSharedPreferences("app_preferences", 0).getString("year_price", null));
    }

    @Test
    public void purchaseGivenByTheTestIsRefusedBySignatureCheck() throws Exception {
        PremiumActivityNew screen = Robolectric.buildActivity(PremiumActivityNew.class,
                new Intent(app, PremiumActivityNew.class).putExtra("FROM", "masks")).setup().get();
        runUntil(() -> broadcasts.contains(IntentKeys.BILLING_INITIALIZED));

        // Adds an owned INTRO subscription that does not pass the signature check. So it must
        // never be acknowledged or grant premium.
        BillingClient.testAddPurchase("subs", INTRO);
        runUntil(() -> logged("PurchaseSignatureVerifier", "Purchase verification failed"));
        assertFalse(logged("BILLING_TEST", "acknowledge started"));
        assertFalse(prefs.isPremium());
        assertFalse(broadcasts.contains(IntentKeys.PURCHASE_ACKNOWLEDGED));

        // Next on the owned but refused product: Play answers "already owned", reported as a failure.
        screen.findViewById(R.id.next_button).performClick();
        runUntil(() -> logged("BILLING_TEST", "send purchase failed event because of Item is already owned."));
        assertFalse(screen.isFinishing());

        // The app opened again: the refused purchase is queried again and still does not count.
        broadcasts.clear();
        new SubscriptionManager(app);
        runUntil(() -> broadcasts.contains(IntentKeys.BILLING_INITIALIZED));
        assertFalse(prefs.isPremium());
    }

    @Test
    public void purchaseChecksAcceptOnlyRightlySignedPlayOrders() throws Exception {
        // A fresh RSA pair signs the purchase JSON with SHA1withRSA over its UTF-8 bytes. Both the
        // signature and the X.509-encoded public key are passed as Base64, the form the verifier
        // takes.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        KeyPair own = generator.generateKeyPair();
        String json = "{\"orderId\":\"GPA.3300-1\",\"productId\":\"" + INTRO + "\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(own.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(own.getPublic().getEncoded());
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        LoadErrorRunnable log = record(LoadErrorRunnable.class, new ArrayList<>());
        PurchaseSignatureVerifier verifier = PurchaseSignatureVerifier.INSTANCE;
        // Only the matching key, the unchanged JSON and its signature together pass.
        assertTrue(verifier.verify(key, json, signature, log));
        // A single changed character in the order id breaks the signature.
        assertFalse(verifier.verify(key, json.replace("GPA.3300-1", "GPA.3300-2"), signature, log));
        assertFalse(verifier.verify(otherKey, json, signature, log));
        // Text that is not a Base64 key, and an empty signature below, both give false.
        assertFalse(verifier.verify("YOUR_PLAY_LICENSE_KEY", json, signature, log));
        assertFalse(verifier.verify(key, json, "", log));

        GoogleBillingProvider provider = new GoogleBillingProvider(app, key, true, null, 8, null);
        Product product = new Product(INTRO, Product.ProductType.SUBSCRIPTION);
        product.setOrderId("GPA.3300-1");
        // With verification on (true), the GPA.-style order id is marked LEGAL.
        provider.updateProductState(product, true);
        assertEquals(Product.LegalityState.LEGAL, product.getLegalityState());
        // The same product with this other order id is marked FAKE.
        product.setOrderId("12999763169054705758.1371079406387615");
        provider.updateProductState(product, true);
        assertEquals(Product.LegalityState.FAKE, product.getLegalityState());
        // Passing false gives NOT_DETECTED whatever the order id is.
        provider.updateProductState(product, false);
        assertEquals(Product.LegalityState.NOT_DETECTED, product.getLegalityState());
    }

    @Test
    public void trialIsKeptUntilItEndsThenLoggedAsPaidIfStillOwned() {
        // A LEGAL subscription on the INTRO sku with a one-week period ("P1W"), used as the trial.
        Product trial = new Product(INTRO, Product.ProductType.SUBSCRIPTION, "GPA.1", "t", 4.99F, "$4.99", "", "", "USD", 4_990_000L,
                BillingPeriod.Companion.parse("P1W"), null, null, null, Product.LegalityState.LEGAL, "P1M", 0, Collections.emptyList());
        Store store = new Store(trial);
        ActiveSubscriptionStorage active = new ActiveSubscriptionStorage(app);
        List<String> events = new ArrayList<>();
        PurchaseCallback callback = record(PurchaseCallback.class, events);
        PurchaseController<Store> controller = controller(store, events);
        // The Store acknowledges at once, so the controller records the trial synchronously,
        // before the assertions below.
        controller.purchase(trial, callback, "test", null, null);
        long left = active.getTrialEndTime() - System.currentTimeMillis();
        assertEquals(INTRO, active.getSku());
        // A week is 604,800,000 ms. The lower bound leaves 800 s for time passing between purchase
        // and check.
        assertTrue(left > 604_000_000L && left <= 604_800_000L);
        assertFalse(events.contains("logSubscriptionPaid"));
        // The yearly product has no trial, so the payment event is logged as soon as it is bought.
        controller.purchase(new Product("dallatix_subscription_year", Product.ProductType.SUBSCRIPTION), callback, "test", null, null);
        assertTrue(events.contains("logSubscriptionPaid")); // no trial: paid at once

        events.clear();
        // owned is what Store.isExpired returns for any product.
        store.owned = true;
        controller(store, events); // opened again within the trial
        // Reopened within the trial: only onInitialized, and the stored trial sku is kept.
        assertEquals(List.of("onInitialized"), events);
        assertEquals(INTRO, active.getSku());
        events.clear();
        // An end time of -1 puts the trial in the past. Once the product is still owned after
        // that, the payment is logged and the trial record is cleared.
        active.saveTrial(INTRO, -1L);
        controller(store, events); // trial over, still owned
        assertEquals(List.of("onInitialized", "logSubscriptionPaid"), events);
        assertNull(active.getSku());

        events.clear();
        store.owned = false;
        active.saveTrial(INTRO, -1L);
        // Trial over but not owned: no payment event, yet the trial record is still cleared.
        controller(store, events); // trial over, cancelled
        assertFalse(events.contains("logSubscriptionPaid"));
        assertNull(active.getSku());
    }

    @Test
    public void compositeStorageInitsOnceEveryMemberAnsweredAndOneIsReady() {
        Store resolver = new Store(new Product(INTRO, Product.ProductType.SUBSCRIPTION));
        Store extra = new Store(new Product(INTRO, Product.ProductType.SUBSCRIPTION));
        List<String> events = new ArrayList<>();
        // resolver is the storage passed to the constructor; extra is added afterwards.
        CompositeProductStorage composite = new CompositeProductStorage(resolver, record(PurchaserInitListener.class, events));
        composite.addStorage(extra);
        // Both hold the INTRO sku, and assertSame shows the resolver's product is the one
        // returned.
        assertSame(resolver.product, composite.findProduct(INTRO, 0));

        resolver.ready = resolver.initialized = false;
        extra.ready = false;
        extra.listener.onStorageError(extra, new RuntimeException("extra"));
        // An error from extra is passed on at once, but the listener is not told it initialized
        // while the resolver is still connecting.
        assertEquals(Collections.singletonList("onStorageError"), events); // resolver still connecting
        resolver.ready = resolver.initialized = true;
        resolver.listener.notifyStoreReady();
        // Once the resolver reports ready, initialization completes even though extra failed.
        assertEquals("onInitialized", events.get(1));

        resolver.ready = false;
        resolver.listener.onStorageError(resolver, new RuntimeException("resolver"));
        // When the resolver itself fails while not ready, onStorageError is followed by
        // onInitError.
        assertEquals(List.of("onStorageError", "onInitialized", "onStorageError", "onInitError"), events);
    }

    /**
     * Every listener and callback records into the same events list, so calls from all of them
     * appear in one ordered list. Setup happens in the constructor, so its events are already in
     * the list when this returns.
     */
    PurchaseController<Store> controller(Store store, List<String> events) {
        return new PurchaseController<>(new PreferenceCancelStorage(app), store, Collections.singletonList(store.product),
                record(PurchaserInitListener.class, events), record(analytics.PurchaseEventSink.class, events),
                new ActiveSubscriptionStorage(app), record(PurchaseCallback.class, events), null);
    }

    /** A listener that only records which of its methods were called. */
    static <T> T record(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    /** A store holding one product, ready unless told otherwise; a purchase is acknowledged at once. */
    static final class Store implements ProductStore {
        final Product product;
        ProductStorage.StorageListener listener;
        /**
         * ready and initialized start true; owned starts false.
         */
        boolean ready = true, initialized = true, owned;

        Store(Product product) {
            this.product = product;
        }

        public Product findProduct(String sku, int offerIndex) {
            // Matches on sku alone and ignores offerIndex. Any other sku gives null.
            return product.getSku().equals(sku) ? product : null;
        }

        public boolean isReady() {
            return ready;
        }

        public boolean isInitialized() {
            return initialized;
        }

        public boolean isExpired(Product product) {
            return owned;
        }

        /**
         * Keeps only the most recent listener, which is the one the tests call directly.
         */
        public void addListener(ProductStorage.StorageListener listener) {
            this.listener = listener;
        }

        public void reset() {
        }

        /**
         * Reports ready to the listener before calling onSuccess, which is the order the
         * controller sees on startup.
         */
        public void restorePurchases(List<Product> products, PurchaseCallback callback, Function0<Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
            listener.notifyStoreReady();
            onSuccess.invoke();
        }

        public void purchase(Product product, PurchaseCallback callback, String source, Map<String, String> extras, String keyHash) {
            callback.onAcknowledged(product);
        }

        public void initialize(Function0<Unit> onCleared, Function1<? super Throwable, Unit> onError) {
            onCleared.invoke();
        }

        public void clearPurchases(ClearCallback callback) {
            callback.onCleared();
        }

        public void queryPurchase(Product product, Function1<? super Product, Unit> onSuccess, Function2<? super Product, ? super Throwable, Unit> onError) {
            onSuccess.invoke(product);
        }
    }
}
