/*
 * Lets the user adjust face points on the cropped image, then continues to the main screen with
 * them. onCreate reads input_image_uri and an optional features_json extra, builds a FacePoints
 * model sized to the image height, gives it to FeatureSelectionView, and starts banner and
 * rewarded ad loads when ads are allowed. proceedToNextStep picks between opening MainActivity,
 * showing the premium screen, or playing a rewarded ad whose completion opens MainActivity. The
 * view's model is stored in instance state and put back on restore.
 */
package dallatix.talkingpets.my.activities.features;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import constants.AnalyticsEvents;

import utils.AppPreferences;
import utils.StorageUtils;

import facepoints.FacePoints;

import org.json.JSONException;
import org.json.JSONObject;

import dialogs.DialogHelper;
import util.FeatureFlags;

import images.ImageSaver;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.TalkingPetsApplication;
import dallatix.talkingpets.my.activities.main.MainActivity;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import dallatix.talkingpets.my.activities.ui.RoundedLinearLayout;

import analytics.Analytics;

public class FeatureSelectionActivity extends AppCompatActivity implements MaxAdViewAdListener, MaxRewardedAdListener {

    /**
     * Built in onCreate, replaced on restore and copied in openMainActivity; stays null if the
     * features_json extra fails to parse.
     */
    private FacePoints features;
    private Uri inputImageUri;
    AppPreferences prefs;
    public FeatureSelectionView selectionView;
    public RoundedLinearLayout roundedLayout;
    public ImageView magnifyingImageView;
    public ImageView placeholderImageView;
    public boolean fromNewImageCrop = false;
    public boolean noSharedElementTransition = false;
    private FeatureBitmapCallback selectionListener;
    public boolean pendingFlag = false;
    public YoYo.AnimationComposer enterAnimation;
    public YoYo.AnimationComposer exitAnimation;
    /**
     * Counts presses that reached the prompt branch of proceedToNextStep since onCreate.
     */
    int promptCount;

    private FirebaseRemoteConfig remoteConfig;

    public void proceedToNextStep() {
        // Prompts are skipped when editing an existing template (features_json given), for premium
        // users, or while the first custom template is still free and remote config does not set
        // enable_first_custom_template to the string false.
        if (getIntent().hasExtra("features_json") ||
                AppPreferences.getInstance(getApplicationContext()).isPremium() ||
                (prefs.isFirstCustomTemplateAvailable() && !remoteConfig.getString("enable_first_custom_template").equals("false"))) {
            openMainActivity();
        } else {
            // The premium screen is shown on the first press, or on the first two when
            // StorageUtils.allowsExtraPrompt(). Later presses show the rewarded ad when it is ready,
            // else go straight on. promptCount resets in onCreate and is not kept in saved state.
            promptCount += 1;
            if ((promptCount < 2 && !StorageUtils.allowsExtraPrompt())
                    || (promptCount < 3 && StorageUtils.allowsExtraPrompt())) {
                openPremiumActivity();
            } else {
                // When ads were never loaded rewardReady stays false, so the null rewardedAd is
                // not touched; rewardReady also stays true after a load, hence the extra isReady()
                // checks.
                if (rewardReady && rewardedAd.isReady()) {
                    ((TalkingPetsApplication) getApplication()).getAnalyst().logEvent(AnalyticsEvents.REWARDED_AD_SHOW);
                    Analytics.getInstance(getApplicationContext()).logEvent(AnalyticsEvents.REWARDED_AD_SHOW);
                    if (rewardedAd.isReady()) {
                        rewardedAd.showAd();
                    }
                } else {
                    openMainActivity();
                }
            }
        }
    }

    /**
     * Treats the image as square, using its height for both sides. Two copies leave the screen:
     * the stored features copy is saved with the image through ImageSaver, and the view's
     * committed model is sent as features_json. NEW_TASK plus CLEAR_TASK starts MainActivity in a
     * fresh task, removing this screen and those behind it.
     */
    public void openMainActivity() {
        ImageSaver imageSaver = new ImageSaver(this);
        int imgHeight = getImageHeight(inputImageUri);
        int imgWidth = imgHeight;
        // Copying keeps the sizing below from changing the model this screen holds.
        FacePoints modifiedFeatures = features.copy();
        if (modifiedFeatures.hasEarPoints) {
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.CHARACTER_FEATURES, "character", "HaveEars");
        } else {
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.CHARACTER_FEATURES, "character", "NotHaveEars");
        }
        modifiedFeatures.fixBySizePicture(imgWidth, imgHeight);
        imageSaver.saveFeatures(modifiedFeatures.toJson(), inputImageUri);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("name_template", "user");

        intent.putExtra("is_user_template", true);
        intent.putExtra("image_uri", inputImageUri.toString());
        // Only a new template uses up the free first custom template.
        if (!getIntent().hasExtra("features_json")) {
            prefs.setFirstCustomTemplateAvailable(false);
        }
        FacePoints gifPointsSendingFacePoints = selectionView.commitModel().copy();
        gifPointsSendingFacePoints.fixBySizePicture(imgWidth, imgHeight);
        intent.putExtra("features_json", gifPointsSendingFacePoints.toJson().toString());
        intent.putExtra("from_activity", "FeatureSelection");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Shows the static placeholder in place of the live view so the shared-element exit
        // animates a plain image.
        if (FeatureFlags.transitionsEnabled) {
            placeholderImageView.setVisibility(View.VISIBLE);
            selectionView.setVisibility(View.GONE);
        }

        startActivity(intent);
    }

    private void openPremiumActivity() {
        Intent intent = new Intent(this, PremiumActivityNew.class);
        intent.putExtra("FROM", "features");
        // Tells the premium screen which prompt this is: 1, or 2 when an extra prompt is allowed.
        intent.putExtra("CountFromFeatures", promptCount);
        startActivity(intent);
    }

    private MaxAdView bannerAdView;

    /**
     * The banner reports to this activity, so its callbacks share the methods used by the rewarded
     * ad.
     */
    void loadBannerAd() {
        bannerAdView = findViewById(R.id.banner_ad_view);
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.setListener(this);
        bannerAdView.loadAd();
    }

    private boolean rewardReady;

    /**
     * Compared with adUnitId in onAdLoadFailed to tell rewarded-ad failures from banner ones.
     */
    private static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private MaxRewardedAd rewardedAd;
    /**
     * Failed rewarded loads since the last success; drives the retry delay and resets to 0 in
     * onAdLoaded.
     */
    private int retryCount;

    void loadRewardedAd() {
        rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID, FeatureSelectionActivity.this);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    /**
     * Both the banner and the rewarded ad report here, because both use this activity as their
     * listener; only the rewarded ad's load makes it ready.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        if (rewardedAd.isReady()) {
            rewardReady = true;
            retryCount = 0;
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The banner retries on its own; only the rewarded ad is loaded again here.
        if (!REWARDED_AD_UNIT_ID.equals(adUnitId)) {
            return;
        }
        // Retry with exponentially higher delays, up to 64 seconds

        retryCount++;
        // Delay is 2 to the power min(6, retryCount) seconds: 2 s after the first failure, 8 s
        // after the third, 64 s from the sixth on.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // The no-argument Handler posts to the Looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Rewarded ad failed to display; load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        // Continuing happens on video completion, not in onUserRewarded.
        openMainActivity();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    /**
     * Bounds-only decode: reads outHeight from the header without allocating pixels; -1 if the
     * file cannot be decoded.
     */
    public static int getImageHeight(Uri resourceUri) {
        String path = resourceUri.getPath();
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(path).getAbsolutePath(), bitmapOptions);
        int imageHeight = bitmapOptions.outHeight;
        BitmapFactory.decodeFile(path, bitmapOptions);
        return imageHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, since the
        // framework requires them before content is added.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        prefs = AppPreferences.getInstance(getApplicationContext());

        Analytics.getInstance(this).logScreen(FeatureSelectionActivity.class.getSimpleName());
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Reset on every creation, so prompts start over when the activity is recreated.
        promptCount = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_selection_old);
        fromNewImageCrop = getIntent().getBooleanExtra("from_new_image_crop", false);
        noSharedElementTransition = getIntent().getBooleanExtra("no_shared_element_transition", false);

        // The extra is required; Uri.parse does not accept null.
        inputImageUri = Uri.parse(getIntent().getStringExtra("input_image_uri"));
        // Only the height is read and used for both dimensions, so a square image is assumed.
        int imageSize = getImageHeight(inputImageUri);
        float bitmapScaleAmount = this.getResources().getDisplayMetrics().density;
        if (getIntent().hasExtra("features_json")) {
            try {
                JSONObject json = new JSONObject(getIntent().getStringExtra("features_json"));
                features = new FacePoints(imageSize, imageSize, bitmapScaleAmount, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            features = new FacePoints(imageSize, imageSize, bitmapScaleAmount);
        }
        // Created in code only, not added to the layout here, and handed to SwitchSyncRunnable.
        SwitchCompat gifSwitch = new SwitchCompat(this);
        CheckBox animationMode = (CheckBox) findViewById(R.id.checkBox);
        animationMode.setOnCheckedChangeListener(new FeatureSwitchListener(this));
        selectionView = (FeatureSelectionView) findViewById(R.id.feature_selection_view);
        roundedLayout = (RoundedLinearLayout) findViewById(R.id.rounded_layout);
        magnifyingImageView = (ImageView) findViewById(R.id.magnifying_image_view);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        enterAnimation = YoYo.with(Techniques.ZoomIn)
                .duration(200).pivot(Float.MAX_VALUE, Float.MAX_VALUE).onStart(new ShowViewAnimatorCallback(this));
        exitAnimation = YoYo.with(Techniques.ZoomOut)
                .duration(200).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .onEnd(new HideViewAnimatorCallback(this));
        selectionListener = new FeatureBitmapHandler(this);
        selectionView.setTouchListener(selectionListener);
        selectionView.setProgressBar(progressBar);
        selectionView.loadFeatures(features, inputImageUri, new SwitchSyncRunnable(this, gifSwitch));
        View continueButton = findViewById(R.id.done_adjusting_button);
        continueButton.setOnClickListener(new FeatureContinueListener(this));

        placeholderImageView = findViewById(R.id.placeholder_image_view);
        // Glide fills the placeholder from the same URI, giving the shared-element transition a
        // plain image to use.
        Glide.with(getApplicationContext()).asDrawable()
                .load(inputImageUri)
                .into(placeholderImageView);

        // Without ads, rewardedAd stays null and rewardReady false, which proceedToNextStep relies
        // on.
        if (StorageUtils.shouldShowAds(getApplicationContext())) {
            loadBannerAd();
            loadRewardedAd();
        }

        if (FeatureFlags.transitionsEnabled) {
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
            getWindow().setReenterTransition(new Fade());
            getWindow().setReturnTransition(new Fade());
            getWindow().setSharedElementExitTransition(DialogHelper.createSharedElementTransition());
            getWindow().setSharedElementEnterTransition(DialogHelper.createSharedElementTransition());
            getWindow().setSharedElementReenterTransition(DialogHelper.createSharedElementTransition());
            // Same name that ImageCropActivity gives its cropped image, pairing the two views for
            // the shared-element animation.
            placeholderImageView.setTransitionName("shared_pet_image");
            getWindow().getSharedElementEnterTransition().addListener(new ActivityHolder(this));
            getWindow().getSharedElementReenterTransition().addListener(new CanvasTransitionListener(this));
            getWindow().getExitTransition().addListener(new FeatureExitTransitionListener(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Visibility is set only by loadBannerAd, so it marks that the banner was set up.
        if (bannerAdView != null && bannerAdView.getVisibility() == View.VISIBLE) {
            bannerAdView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Puts the saved model back into both features and the view, then shows the live view instead
     * of the placeholder that openMainActivity may have left showing.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        FacePoints oldFeatures = (FacePoints) savedInstanceState.getSerializable("key_features");
        if (oldFeatures != null && selectionView != null) {
            selectionView.model = features = oldFeatures;
        }
        placeholderImageView.setVisibility(View.GONE);
        selectionView.setVisibility(View.VISIBLE);

        selectionView.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the Model
        Serializable storedFeatures = selectionView.model;
        // Stored only when non-null; the restore side also checks for null.
        if (storedFeatures != null) {
            savedInstanceState.putSerializable("key_features", selectionView.model);
        }
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

}
