/*
 * Shows a three-page intro over a background video, with tab dots tied to the pager and one button
 * that advances pages. On the last page the button opens template selection and finishes this
 * activity. Back does the same when the button label reads premium_try_free. The video starts in
 * onResume and is restarted by the completion listener, and the prepared listener sets its volume.
 * WrapperPageFragment supplies each page's text, and the page-change listener swaps the button
 * label.
 */
package dallatix.talkingpets.my.activities.wrapper;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import analytics.Analytics;
import utils.AppPreferences;
import utils.StorageUtils;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;

public class WrapperActivity extends AppCompatActivity {

    ViewPager pager;
    Button nextButton;

    PagerAdapter pagerAdapter;

    private VideoView introVideo;

    public FirebaseRemoteConfig remoteConfig;


    /**
     * Sends the same extras as OnboardingActivity's version: "from" plus a "rate" flag of "no"
     * when StorageUtils.isRateDisabled() is true, else "yes". Finishing removes this screen from
     * the back stack.
     */
    private void openTemplateSelection() {
        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.putExtra("from", "Onboarding");
        if (StorageUtils.isRateDisabled()) {
            intent.putExtra("rate",
                    "no");
        } else {
            intent.putExtra("rate",
                    "yes");
        }
        startActivity(intent);
        finish();
    }
    MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (mp.isPlaying()) {
                            mp.stop();
                            mp.release();
                            mp = new MediaPlayer();
                        }
                        // Volume is 1 - log(20)/log(100); the ratio is about 0.65, giving roughly
                        // 0.35 on both channels.
                        final float volume = (float) (1.0 -
                                (Math.log(20) / Math.log(100)));

                        mp.setVolume(volume, volume);
                        // Looping stays off because the completion listener restarts playback
                        // instead.
                        mp.setLooping(false);
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


    private void restartVideo(MediaPlayer mediaPlayer) {
        // Runs on completion, so start() plays the clip again from the beginning.
        introVideo.start();
    }

    private void goToNextPage(View view) {
        // Advances from pages 0 and 1. Example: item 1 goes to 2; from item 2 template selection
        // opens.
        if (pager.getCurrentItem() <= 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            openTemplateSelection();
        }
    }

    @Override
    public void onBackPressed() {
        // The label becomes premium_try_free when page 2 is selected with rating disabled; in that
        // state back opens template selection instead of the default finish.
        if (nextButton.getText().equals(getString(R.string.premium_try_free))) {
            openTemplateSelection();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wrapper);

        Analytics.getInstance(this).logScreen(
                WrapperActivity.class.getSimpleName());
        // Written on every creation, unlike OnboardingActivity, which records the time only while
        // none is stored.
        AppPreferences.getInstance(this).setOnboardingShownTime(System.currentTimeMillis());

        introVideo = findViewById(R.id.videoView);

        StringBuilder videoLink = new StringBuilder();
        videoLink.append("android.resource://");
        videoLink.append(getPackageName());
        videoLink.append("/");
        videoLink.append(R.raw.intro_c);
        introVideo.setVideoPath(videoLink.toString());

        introVideo.setOnPreparedListener(
                preparedListener
        );
        introVideo.setOnCompletionListener(
                mediaPlayer -> restartVideo(mediaPlayer)
        );

        nextButton = findViewById(R.id.next_button);
        pager = findViewById(R.id.pager);

        TabLayout tabLayout = findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager, true);

        pagerAdapter = new WrapperPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one, so from the middle page both neighbours
        // stay built.
        pager.setOffscreenPageLimit(1);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        nextButton.setOnClickListener(
                (view) -> {
                    goToNextPage(view);
                }
        );
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int position) {
            }
            @Override
            public void onPageSelected(int position) {
                // On the last page the label changes only when rating is disabled; otherwise it is
                // left as it was.
                if (position == 2) {
                    if (StorageUtils.isRateDisabled()) {
                        nextButton.setText(getString(R.string.premium_try_free));
                    }
                } else {
                    // Returning to page 0 or 1 resets the label, which also switches off the
                    // premium_try_free branch in onBackPressed.
                    nextButton.setText(getString(R.string.next));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback whenever the activity comes to the foreground, including the first
        // start after onCreate.
        introVideo.requestFocus();
        introVideo.start();
    }

    private class WrapperPagerAdapter extends FragmentPagerAdapter {

        public WrapperPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Three pages; goToNextPage treats index 2 as the last.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            return WrapperPageFragment.newInstance(position);
        }
    }

}
