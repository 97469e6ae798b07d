/*
 * Runs a two-page onboarding pager that the user cannot swipe, so pages change only when a page
 * fragment broadcasts the page-changed action through LocalBroadcastManager. Both receivers are
 * registered in onCreate and removed in onDestroy. Leaving page 0 starts a two-second timer that
 * reveals the close button; onPause cancels that timer and onResume schedules it again if the
 * button is still hidden on page 1. Back presses are swallowed, and the close button opens
 * template selection and finishes this activity.
 */
package dallatix.talkingpets.my.activities.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

import analytics.Analytics;
import utils.AppPreferences;
import utils.StorageUtils;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;

public class OnboardingActivity extends FragmentActivity {

    /**
     * OnboardingPageFragment builds its broadcasts from these same fields, so both sides must keep
     * using them.
     */
    public static String PAGE_CHANGED_ACTION = "page_changed";
    public static String PUSH_SUBSCRIBE_ACTION = "push_subscribe";
    public static String EXTRA_PAGE_NUMBER = "number_page";

    /**
     * Static, so the index outlives this instance for the life of the process; onResume reads it
     * to decide whether the close-button reveal is still pending.
     */
    public static int currentPage = 0;
    private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and page 1 is ignored. Example: the page 0 fragment sends
            // 0, so the reveal is scheduled, currentPage becomes 1 and the pager scrolls to the
            // second page.
            int pageNumber = intent.getIntExtra(EXTRA_PAGE_NUMBER, 0);
            if (pageNumber != 1) {
                if (pageNumber == 0) {
                    // A new Timer is created because onPause may have cancelled the previous one,
                    // and a cancelled Timer cannot schedule further tasks.
                    closeButtonTimer = new Timer();
                    closeButtonTimer.schedule(new TimerTask() {
                        private void showCloseButton() {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so the visibility change
                            // is posted to the UI thread.
                            runOnUiThread(this::showCloseButton);
                        }
                    }, 2000);
                }

                currentPage = pageNumber + 1;
                pager.setCurrentItem(currentPage, true);
            }

        }
    };
    Timer closeButtonTimer;
    ImageView closeButton;

    OnboardingViewPager pager;
    PagerAdapter pagerAdapter;

    private BroadcastReceiver pushSubscribeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cдеcь нечего делать
        }
    };

    private void initialize() {
    }

    private void onCloseClicked(View view) {
        openTemplateSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        initialize();
        Analytics.getInstance(this).logScreen(
                OnboardingActivity.class.getSimpleName());
        // The current time is written only while the stored value is -1, so a time recorded
        // earlier is kept.
        long onboardingShowedTime = AppPreferences.getInstance(this).getOnboardingShownTime();
        if (onboardingShowedTime == -1) {
            AppPreferences.getInstance(this).setOnboardingShownTime(System.currentTimeMillis());
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(pageChangeReceiver, new IntentFilter(PAGE_CHANGED_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushSubscribeReceiver, new IntentFilter(PUSH_SUBSCRIBE_ACTION));

        closeButton = findViewById(R.id.close_Button);
        closeButton.setOnClickListener(
                view -> onCloseClicked(view));

        pager = findViewById(R.id.pager);
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With paging off, pageChangeReceiver's setCurrentItem call is what moves between pages.
        pager.setPagingEnabled(false);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int position) {
            }
            @Override
            public void onPageSelected(int position) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushSubscribeReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending reveal while the activity is in the background; onResume reschedules
        // it.
        if (closeButtonTimer != null) {
            closeButtonTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a pause that cancelled the earlier timer: the two-second reveal is restarted only
        // on page 1 while the button is still not visible.
        if (closeButton.getVisibility() != View.VISIBLE &&
                currentPage == 1) {
            closeButtonTimer = new Timer();
            closeButtonTimer.schedule(new TimerTask() {
                private void showCloseButton() {
                    closeButton.setVisibility(View.VISIBLE);
                }
                @Override
                public void run() {
                    runOnUiThread(this::showCloseButton);
                }
            }, 2000);
        }

    }
    /**
     * Passes "from" and a "rate" flag that is "no" when StorageUtils.isRateDisabled() is true and
     * "yes" otherwise, then finishes so back from template selection does not return here.
     */
    public void openTemplateSelection() {
        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.putExtra("from", "Onboarding");
        if (StorageUtils.isRateDisabled()) {
            intent.putExtra("rate","no");
        } else {
            intent.putExtra("rate","yes");
        }
        startActivity(intent);
        finish();
    }
    /**
     * Left empty so the back button cannot leave onboarding.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Two fixed pages; each position goes to OnboardingPageFragment, which picks its layout from
     * it.
     */
    public class OnboardingPagerAdapter extends FragmentPagerAdapter {
        public OnboardingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return OnboardingPageFragment.newInstance(position);
        }

    }
}
