/*
 * Hosts onboarding as a ViewPager of OnboardingPageFragment pages with tab dots, advancing pages
 * through local broadcasts from the pages. When a page's next button is tapped, onboardingReceiver
 * logs that page to both analytics channels and scrolls forward. On the last page it instead logs
 * the finish event once and calls completeOnboarding. completeOnboarding marks onboarding done in
 * AppPreferences, opens TemplateSelectionActivity and finishes this activity. The three receivers
 * and the SubscriptionManager are set up in onCreate and released in onDestroy.
 */
package dallatix.talkingpets.my.activities.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import analytics.Analytics;
import constants.AnalyticsEvents;
import subscription.SubscriptionManager;
import utils.AppPreferences;
import utils.IntentKeys;
import utils.StorageUtils;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.TalkingPetsApplication;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import dallatix.talkingpets.my.activities.wrapper.OnboardingViewPager;

public class RegistrationViewPager extends FragmentActivity {

	/**
	 * Static and package-visible so that OnboardingPageFragment can read it when choosing layouts;
	 * the adapter also reports it as the page count.
	 */
	static int pageCount = 3;
	private BroadcastReceiver onboardingReceiver;
	private BroadcastReceiver emptyReceiver;
	private BroadcastReceiver skipReceiver;

    SubscriptionManager purchaseHelper;

    OnboardingViewPager pager;
	androidx.viewpager.widget.PagerAdapter pagerAdapter;
	TabLayout tabLayout;

    private void initPurchaseHelper() {
        purchaseHelper = new SubscriptionManager(getApplication());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    purchaseHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The receivers are built in the constructor so they exist before onCreate registers them.
     * They touch pager and preferences only when a broadcast arrives.
     */
    public RegistrationViewPager() {
	    onboardingReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
			    int pageToFollow = intent.getIntExtra(IntentKeys.EXTRA_PAGE, 0);
			    // Pages before the last one advance. With pageCount 3, index 0 moves to 1 and
			    // index 1 moves to 2, while index 2 or higher ends onboarding. A broadcast without
			    // the extra counts as page 0.
			    if (pageToFollow < pageCount-1){
				    Analytics.getInstance(RegistrationViewPager.this.getApplicationContext()).logEvent(AnalyticsEvents.ONBOARDING_PAGE_PREFIX + pageToFollow);
				    ((TalkingPetsApplication)RegistrationViewPager.this.getApplication()).getAnalyst().logEvent(AnalyticsEvents.ONBOARDING_PAGE_PREFIX + pageToFollow);
				    pager.setCurrentItem(pageToFollow + 1, true);
                } else {

				    // A stored flag guards the finish event, so repeated finishes log it only
				    // while the flag is unset.
				    if (!AppPreferences.getInstance(getApplicationContext()).isOnboardingFinishTracked()) {
					    ((TalkingPetsApplication)RegistrationViewPager.this.getApplication()).getAnalyst().logEvent(AnalyticsEvents.ONBOARDING_FINISH);
					    Analytics.getInstance(RegistrationViewPager.this.getApplicationContext()).logEvent(AnalyticsEvents.ONBOARDING_FINISH);
					    AppPreferences.getInstance(getApplicationContext()).setOnboardingFinishTracked(true);
                    }
				    completeOnboarding(true);
                }
		    }
	    };

	    // Registered for ACTION_REFRESH_PRICES, but it takes no action on it.
	    emptyReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
			   
            }
	    };

        // ACTION_CLOSE goes to completeOnboarding(false). That still marks onboarding complete and
        // navigates away, but it logs no completion event.
        skipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                skipOnboarding();
            }
        };
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_viewpager_old);

        initPurchaseHelper();

		LocalBroadcastManager.getInstance(this).registerReceiver(emptyReceiver, new IntentFilter(IntentKeys.ACTION_REFRESH_PRICES));
        LocalBroadcastManager.getInstance(this).registerReceiver(skipReceiver, new IntentFilter(IntentKeys.ACTION_CLOSE));

		// -1 means no first-launch time has been stored yet, so the time is recorded only on the
		// first run that reaches here.
		if (AppPreferences.getInstance(this).getFirstLaunchTime() == -1) {
			AppPreferences.getInstance(this).setFirstLaunchTime(System.currentTimeMillis());
        }
		LocalBroadcastManager.getInstance(this).registerReceiver(onboardingReceiver, new IntentFilter(IntentKeys.ACTION_ONBOARDING_PAGE));
        // Logs the first page as shown; the receiver logs each page again when its next button is
        // tapped.
        Analytics.getInstance(this).logEvent(AnalyticsEvents.ONBOARDING_PAGE_PREFIX + "0");
        ((TalkingPetsApplication)this.getApplication()).getAnalyst().logEvent(AnalyticsEvents.ONBOARDING_PAGE_PREFIX + "0");
        pager = findViewById(R.id.pager);
		TabLayout tabs = findViewById(R.id.tabDots);
		tabs.setupWithViewPager(pager, true);
		tabLayout = tabs;
		pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		pager.setPagingEnabled(false);

		// The listener only writes debug logs; page changes are driven by onboardingReceiver.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float v, int x) {
				Log.d("MyTag", "onPageScrolled, position = " + position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("MyTag", "onPageScrollStateChanged, state = " + state);
			}

			@Override
			public void onPageSelected(int position) {
				Log.d("MyTag", "onPageSelected, position = " + position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onboardingReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(emptyReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(skipReceiver);
		// Releases the SubscriptionManager created in onCreate, which onActivityResult also
		// forwards results to.
		purchaseHelper.endConnection();
		super.onDestroy();
	}

	/**
	 * The argument decides only whether the completion event is logged; the completed flag,
	 * navigation and finish happen in both cases.
	 */
	public void completeOnboarding(Boolean onboardingCompleted) {
        if (onboardingCompleted && !AppPreferences.getInstance(getApplicationContext()).isOnboardingCompleteTracked())
        {
        	Analytics.getInstance(getApplicationContext()).logEvent(AnalyticsEvents.ONBOARDING_COMPLETE);
            ((TalkingPetsApplication)this.getApplication()).getAnalyst().logEvent(AnalyticsEvents.ONBOARDING_COMPLETE);
        }

        // This flag is set before navigating, on both the completion path and the skip path.
        AppPreferences.getInstance(getApplicationContext()).setOnboardingCompleted(true);

        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.putExtra("from", "Onboarding");
        if (StorageUtils.shouldAskRate()) {
            intent.putExtra("rate", "no");
        } else {
            intent.putExtra("rate", "yes");
        }
        // With CLEAR_TOP, any activities above an existing TemplateSelectionActivity in the task
        // are cleared. finish() then removes onboarding, so going back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void skipOnboarding() {
        completeOnboarding(false);
    }

	/**
	 * An inner adapter that reads the activity's pageCount. FragmentPagerAdapter keeps created
	 * fragments in the FragmentManager and calls getItem only for positions that have no fragment
	 * yet.
	 */
	public class OnboardingPagerAdapter extends FragmentPagerAdapter {
		public OnboardingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			return OnboardingPageFragment.newInstance(position);
		}
	}

}
