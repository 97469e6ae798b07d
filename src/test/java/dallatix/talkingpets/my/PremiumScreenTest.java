/*
 * Opens the premium screen with different "from"/"FROM" extras over the billing chain, using
 * product prices set per test. Each test waits with runUntil for a recorded billing broadcast or a
 * logged line before it checks the price text, the buttons, the purchase result or the screen's
 * exit. BillingTestBase resets the store's products and stored logs before every test, and it
 * records the actions of the billing broadcasts it listens for in order.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import constants.AnalyticsEvents;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import utils.AppPreferences;
import utils.IntentKeys;

/** The premium screen as the app opens it, over the real billing chain and the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreenTest extends BillingTestBase {

    PremiumActivityNew open(Intent intent) {
        return Robolectric.buildActivity(PremiumActivityNew.class, intent).setup().get();
    }

    Intent fromMainScreen() {
        return new Intent(app, PremiumActivityNew.class).putExtra("from", AnalyticsEvents.PREMIUM_FROM_MAIN);
    }

    @Test
    public void fromMainScreenShowsTrialDaysOnceTheStoreAnswers() throws Exception {
        // No price stored yet, so the screen opens without trial days; the store's answer redraws it.
        PremiumActivityNew screen = open(fromMainScreen());
        TextView price = screen.findViewById(R.id.priceText);
        runUntil(() -> broadcasts.contains(IntentKeys.BILLING_INITIALIZED));
        // The 7 matches the one-week intro period (P1W) set in setUp.
        assertEquals("Free trial days: 7 then a monthly subscription", price.getText().toString());
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void fromLockedMaskShowsIntroOfferAndRedrawsItOnRefresh() throws Exception {
        // Prices stored by an earlier start make the user intro-eligible; this start's store prices redraw the text.
        prefs.setPrice("$4.99");
        prefs.setIntroductoryPrice("$0.99");
        prefs.setIntroductoryPricePeriod("7");
        // Prices are in micros, so 5_990_000 is $5.99 a month and 1_990_000 is $1.99 for P3D. The
        // expected text is built from these store prices, not from the stored $4.99/$0.99.
        BillingClient.testSetProduct(INTRO, "USD", 5_990_000L, "P1M", 1_990_000L, "P3D");
        PremiumActivityNew screen = open(new Intent(app, PremiumActivityNew.class).putExtra("FROM", "masks"));
        TextView price = screen.findViewById(R.id.priceText);
        runUntil(() -> broadcasts.contains(IntentKeys.ACTION_REFRESH_PRICES));
        assertEquals("$1.99 for the first 3 days, then $5.99 per month", price.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void fromFeaturesNextBuysTheIntroMonthAndEndsUnpaid() throws Exception {
        // A purchase started from this screen ends in a cancel. The user stays unpaid, nothing is
        // acknowledged and the screen stays open.
        PremiumActivityNew screen = open(new Intent(app, PremiumActivityNew.class).putExtra("FROM", "features").putExtra("CountFromFeatures", 3));
        runUntil(() -> broadcasts.contains(IntentKeys.BILLING_INITIALIZED));

        screen.findViewById(R.id.next_button).performClick();
        runUntil(() -> logged("BILLING_TEST", "send purchase cancelled event from testSource"));
        // The expected text must match the log exactly, including its double space, and it names
        // the intro SKU as the product bought.
        assertTrue(logged("BILLING_TEST", "send purchase started event from  testSource :: IaProduct(sku='" + INTRO + "'"));
        assertFalse(prefs.isPremium());
        assertFalse(broadcasts.contains(IntentKeys.PURCHASE_ACKNOWLEDGED));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void termsOpensThePolicyOrToastsWhenNothingCanOpenIt() {
        PremiumActivityNew screen = open(fromMainScreen());
        screen.findViewById(R.id.termsText).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(app.getString(R.string.policy_url)), view.getData());

        // With activity checking on, starting an activity that nothing resolves throws, and the
        // screen answers with the not-available toast instead.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.termsText).performClick();
        assertEquals(app.getString(R.string.future_not_avalilable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipLogsTheCloseClickAndLeaves() {
        PremiumActivityNew screen = open(fromMainScreen());
        screen.findViewById(R.id.skipText).performClick();
        assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().anyMatch(event ->
                event.first.equals(AnalyticsEvents.BUTTON_CLICK) && "CloseClick".equals(event.second.getString("item_name"))));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeBroadcastFinishesIt() {
        PremiumActivityNew screen = open(fromMainScreen());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(IntentKeys.ACTION_CLOSE));
        // Local broadcasts are delivered through the main looper, so nothing is finished until it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

/** Store prices given to the Play Billing stand-in, and the billing broadcasts the app sends. */
abstract class BillingTestBase {
    /**
     * The monthly intro-offer SKU. Tests overwrite its prices but keep the same ID.
     */
    static final String INTRO = "dallatix_subscription_month_introductory_offer";

    Application app;
    AppPreferences prefs;
    /**
     * Actions in the order they arrived, duplicates kept. Tests only check membership.
     */
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // Clears products left by an earlier test before this test's defaults are set.
        BillingClient.testReset();
        // The month is $4.99 after $0.99 for one week. The year is $39.99 with no intro (0 and
        // null).
        BillingClient.testSetProduct(INTRO, "USD", 4_990_000L, "P1M", 990_000L, "P1W");
        BillingClient.testSetProduct("dallatix_subscription_year_new", "USD", 39_990_000L, "P1Y", 0L, null);
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // One recorder is registered under each filter, so an action is recorded once for each
        // registration it matches.
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter(IntentKeys.BILLING_INITIALIZED));
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter(IntentKeys.PURCHASE_ACKNOWLEDGED));
        // Logs are cleared so that logged only sees lines written during this test.
        ShadowLog.clear();
    }

    /** Idles the main looper (Play's purchase query runs on the billing thread) until done or 10 s pass. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each is the 10 s limit. The sleep gives the billing thread
        // real time to post back.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle before the final check catches work posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static boolean logged(String tag, String text) {
        // A substring match, so callers can give a prefix of a longer log line.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
