/*
 * Shows a premium offer screen whose price line is built from values stored in AppPreferences. The
 * line is rebuilt whenever an ACTION_REFRESH_PRICES broadcast arrives, and an ACTION_CLOSE
 * broadcast finishes the screen. onCreate picks the offer type from intro eligibility, creates the
 * SubscriptionManager, registers both receivers, binds the views and fills the price text. The
 * next button calls testPurchase on the manager, which also receives activity results. Receivers
 * and manager are released in onDestroy.
 */
package dallatix.talkingpets.my.activities.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;
import constants.AnalyticsEvents;
import subscription.PremiumOffer;
import subscription.SubscriptionManager;
import utils.AppPreferences;
import utils.IntentKeys;
import utils.PriceFormatter;
import utils.StorageUtils;

import dallatix.talkingpets.my.R;

public class PremiumActivityNew extends AppCompatActivity {

    SubscriptionManager purchaseHelper;
    AppPreferences userPrefs;

    Animation animation = null;

    TextView subtitleText;
    TextView priceText;
    /**
     * Chosen once in onCreate; updatePriceText branches on it.
     */
    PremiumOffer planType;

    LinearLayout optionsLayout;

    TextView nextButton;

    TextView termsText;
	TextView restoreText;
    TextView skipText;

    private BroadcastReceiver priceReceiver = null;
    private BroadcastReceiver closeReceiver = null;

    /**
     * The receivers are created here so they exist before onCreate registers them.
     */
    public PremiumActivityNew() {
        super();
        priceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
	            forwardRefreshPrices(PremiumActivityNew.this);
            }
        };

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
		            finish();
            }
        };
    }

	/**
	 * A static path from priceReceiver to the private updatePriceText. It writes to views, so
	 * priceText and nextButton must already be bound.
	 */
	static void forwardRefreshPrices(PremiumActivityNew whom) {
        whom.updatePriceText();
	}

    private void initPurchaseHelper() {
        purchaseHelper = new SubscriptionManager(getApplication());
    }

    /**
     * If starting the viewer fails for any reason, such as no app handling the URL, a toast is
     * shown and the error is logged instead of crashing.
     */
    private void openUrl(String url, View v) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.future_not_avalilable), Toast.LENGTH_SHORT).show();
            Log.e(PremiumActivityNew.class.getSimpleName(), e.getMessage());
        }
    }

	/**
	 * Handles restoreText taps by finishing the screen directly, without the analytics event that
	 * closePremium logs.
	 */
	private void onCancelClick(View v) {
    	finish();
	}

    private void onSkipClick(View v) { closePremium(); }

	private void onNextClick(View v) {
		purchaseHelper.testPurchase();
	}

    /**
     * This method only ever makes views visible; passing false leaves them unchanged, so their
     * hidden state comes from the layout.
     */
    private void showPriceViews(Boolean show) {
        if (show) {
            priceText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

	private void updatePriceText() {

        // NEW_YEAR shows a trial-days sentence. The other offer builds its text with
        // PriceFormatter from the primary price, the intro price and the trial period. In both
        // branches the text is always set, but the views are revealed only once the trial value is
        // non-empty.
        if (planType == PremiumOffer.NEW_YEAR) {

            String trialDays = AppPreferences.getInstance(this).getTrialDays();
            String title = getString(R.string.light_premium_days_trial) + " " + trialDays + " " + getString(R.string.light_premium_price);
            priceText.setText(title);

            if (!trialDays.isEmpty()) {
                showPriceViews(true);
            }

        } else {

            String primaryPrice = AppPreferences.getInstance(this).getPrimaryPrice();
            String introPrice = AppPreferences.getInstance(this).getIntroductoryPrice();
            String trialPeriod = AppPreferences.getInstance(this).getTrialPeriod();

            String title = PriceFormatter.format(this, primaryPrice, introPrice, trialPeriod);
            priceText.setText(title);

            if (!trialPeriod.isEmpty()) {
                showPriceViews(true);
            }
        }
    }

	/**
	 * Logs a CloseClick button event and then goes back, which by default finishes the activity.
	 */
	public void closePremium() {
        Analytics.getInstance(this).logEventWithParams(AnalyticsEvents.BUTTON_CLICK, "item_name", "CloseClick");
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_old);

        // Intro-eligible users get MONTH_WITH_INTO_OFFER, and everyone else gets NEW_YEAR.
        planType = StorageUtils.isIntroEligible(getApplicationContext()) ? PremiumOffer.MONTH_WITH_INTO_OFFER : PremiumOffer.NEW_YEAR;

        userPrefs = AppPreferences.getInstance(getApplicationContext());
        Analytics.getInstance(this).setScreenName(PremiumActivityNew.class.getSimpleName());

        initPurchaseHelper();

        LocalBroadcastManager.getInstance(this).registerReceiver(priceReceiver, new IntentFilter(IntentKeys.ACTION_REFRESH_PRICES));
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(IntentKeys.ACTION_CLOSE));

        nextButton = findViewById(R.id.next_button);
        optionsLayout = findViewById(R.id.linearLayout);
        subtitleText = findViewById(R.id.textView2);

        priceText = findViewById(R.id.priceText);

		restoreText = findViewById(R.id.restoreText);

        // Runs after priceText and nextButton are bound, because showPriceViews may change both.
        updatePriceText();

        termsText = findViewById(R.id.termsText);
        String termsUrl = getString(R.string.policy_url);
        termsText.setOnClickListener(v -> openUrl(termsUrl, v));

        restoreText.setOnClickListener(v -> onCancelClick(v));

		skipText = findViewById(R.id.skipText);
        skipText.setOnClickListener(v -> onSkipClick(v));

		nextButton.setOnClickListener(v -> onNextClick(v));

    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreate, so no refresh or close broadcast reaches the
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(priceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        purchaseHelper.endConnection();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
