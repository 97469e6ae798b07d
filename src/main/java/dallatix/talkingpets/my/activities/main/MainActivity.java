/*
 * Runs the pet animation screen: onCreate builds a render surface, loads either a bundled asset
 * image or a user photo with face points, and wires up controls, swipe gestures, the review prompt
 * and an optional banner. While the activity is resumed, a 30 ms Timer posts trackingUpdater to
 * the UI thread, which sends texture ids and tracking parameters to the renderer unless a movie is
 * being recorded. ControlsView and its listener classes call back into startAudio, stopSession,
 * startPlayback, startRecording, onPitchChanged and the toggles. A finished recording leads to
 * sharing, and both shares and finished playbacks feed the counters behind the review dialog.
 */
package dallatix.talkingpets.my.activities.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import audio.engine.PlaybackListener;
import audio.engine.SoundEngine;
import audio.engine.VoiceRecorder;
import constants.AnalyticsEvents;
import dialogs.DialogHelper;
import facepoints.FacePoints;
import gestures.TouchGestureListener;
import images.ImageSaver;
import media.FrameBuffer;
import app.movie.MovieCreator;
import app.movie.RecordSurfaceView;
import rate.RateDialog;
import recording.RecordingListener;
import pitch.PitchTracker;
import utils.AppPreferences;
import utils.IntentKeys;
import utils.StorageUtils;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import dallatix.talkingpets.my.render.RenderNativeCore;

public class MainActivity extends AppCompatActivity implements PlaybackListener, RecordingListener, MaxAdViewAdListener {
    SoundEngine audioController;
    RecordSurfaceView petRenderView;
    ImageButton deleteButton;
    ImageButton featuresButton;
    ImageView defaultImage;
    ProgressBar progressBar;
    RateDialog loadingDialog;
    ReviewInfo reviewInfo;
    VoiceRecorder audioSession;
    FrameLayout previewLayout;
    FrameLayout firstExperienceLayout;
    AppPreferences prefs;
    Timer timer;
    public FrameLayout rootLayout;
    private MaxAdView bannerAd;
    /**
     * Static, so it is shared by every instance; onResume sets it and onPause clears it, and
     * onFirstExperienceTick counts sessions only while it is true.
     */
    static boolean resumed;
    public Uri imageUri;
    public boolean isUserTemplate;
    private final int stepStart = 0;
    /**
     * The first-experience guide starts at stepPreview, then a swipe moves it to the literal step
     * 2, and a later swipe at step 2 hides it.
     */
    private final int stepPreview = 1;
    private final int stepLimit = 3;

    /**
     * Set only by initFirstExperience when preferences ask for the guide; while false, swipes skip
     * all step logic.
     */
    boolean firstExperienceShown = false;
    /**
     * shareFile sets this before opening the chooser; onResume clears it only for non-premium
     * users when the remote ad flag is "1", and otherwise it stays set.
     */
    boolean sharePending = false;
    int firstExperienceStep = stepPreview;

    ReviewManager reviewManager;

    private boolean isAdLoaded = false;
    private boolean reviewRequested = false;

    /**
     * Passed to PitchTracker.computePitch while audio is not playing and handed to the render view
     * on every tick; onCreate sets element 0 to -1 before the timer first runs.
     */
    float[] trackingParams = new float[14];
    /**
     * Runs on the UI thread once per timer tick and chooses the texture id from either the
     * playback level or the live pitch.
     */
    private Runnable trackingUpdater = new Runnable() {
        @Override
        public void run() {
            // While recorder is non-null the renderer is left untouched; onRecordingFinished sets
            // recorder back to null, which resumes these updates.
            if (recorder != null) {
                return;
            }

            // During playback a texture id is applied only when getLevel returns a value of 0 or
            // more, and resetLevel is called after it is applied.
            if(audioController.isPlaying()) {
                int texId = audioController.getLevel();
                if(texId >= 0) {
                    RenderNativeCore.getInstance().setTextureId(texId);
                    audioController.resetLevel();
                }
            } else {
                // When nothing is playing, computePitch fills trackingParams and its returned
                // texture id is applied without a range check.
                int texId = PitchTracker.computePitch(trackingParams);
                RenderNativeCore.getInstance().setTextureId(texId);
            }

            petRenderView.setTrackingParams(trackingParams);
            petRenderView.sendFrameTimestamp();
        }
    };

    /**
     * java.util.Timer runs its tasks on a background thread, so the update is moved to the UI
     * thread here before the views are touched.
     */
    private void postTrackingUpdate() {
        this.runOnUiThread(trackingUpdater);
    }

    /**
     * Static entry point used by the TimerTask in startTimer to reach this instance.
     */
    static void tickTracking(MainActivity activity) {
        activity.postTrackingUpdate();
    }


    /**
     * The RateDialog is created whether or not reviews are allowed, because onFirstExperienceTick
     * may later show it. The ReviewInfo request is asynchronous, and reviewInfo stays null until
     * it succeeds.
     */
    private void setupReviewPrompt() {
        loadingDialog = new RateDialog(this);

        loadingDialog.setCancelable(false);
        if (prefs.isReviewAllowed()) {
            reviewManager = ReviewManagerFactory.create(this);

            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // We can get the ReviewInfo object
                    if (task.isSuccessful()) {
                        Log.i("ReviewManager", "task.isSuccessful");
                        reviewInfo = task.getResult();
                    } else {
                        Log.i("ReviewManager", "task.isNotSuccessful");
                    }
                }
            });

            // The share flag is set by shareFile; on the next call of this method it is cleared
            // and the dialog is shown straight away, but only when reviews are allowed.
            if (prefs.hasShareFlag()) {
                prefs.setShareFlag(false);
                loadingDialog.show();
            }
        }
    }

    /**
     * The first tick fires immediately and then every 30 ms; onResume calls this and onPause
     * cancels it through stopTimer.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickTracking(MainActivity.this);
            }
        }, 0, 30);
    }

    /**
     * Non-null from startRecording until onRecordingFinished; it pauses tracking updates and
     * preview callbacks, and onPause stops it and waits for it.
     */
    MovieCreator recorder = null;

    private FacePoints features;

    /**
     * Registered in onCreate for IntentKeys.REVIEW_ACTION and unregistered in onDestroy. The flow
     * is launched only once reviewInfo has arrived, and reviewManager is assigned in the same
     * branch, so it is set by then.
     */
    private BroadcastReceiver reviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (reviewInfo != null) {
                Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
                flow.addOnFailureListener(e -> logError(e))
                        .addOnCompleteListener(task -> logSuccess(task));
            }
        }
    };

    private static void logSuccess(Task<Void> task) {
        Log.i("ReviewManager", "Success");
    }

    private static void logError(Exception e) {
        Log.e("ReviewManager", e.getMessage());
    }

    /**
     * Called from onCreate only for non-premium users when the remote ad flag is "1"; the VISIBLE
     * state set here is what onDestroy checks before destroying the banner.
     */
    void loadBannerAd() {
        this.bannerAd = (MaxAdView) findViewById(R.id.banner_ad_view);
        bannerAd.setListener(this);
        bannerAd.loadAd();
        bannerAd.setVisibility(View.VISIBLE);
    }

    /**
     * Persists the choice so the guide stays hidden on later launches; firstExperienceShown and
     * the step are left as they are.
     */
    void hideFirstExperience(){
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());

        firstExperienceLayout.setVisibility(View.GONE);
        prefs.setShowFirstExperience(false);
    }

    /**
     * Shows the guide only when preferences ask for it and restarts it at stepPreview.
     */
    void initFirstExperience(){
        firstExperienceLayout = (FrameLayout) findViewById(R.id.layout_first_experience);
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        if(prefs.shouldShowFirstExperience()) {
            firstExperienceLayout.setVisibility(View.VISIBLE);
            firstExperienceShown = true;
            firstExperienceStep = stepPreview;
        }
    }

    /**
     * Must run before initViews, which adds this view to previewLayout and loads the image into
     * it; the render callback points at this activity, which receives onPreviewShown and
     * onPreviewHidden.
     */
    void createPetRenderView() {
        petRenderView = new RecordSurfaceView(getBaseContext());
        petRenderView.setRenderCallback(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    void initViews() {
        previewLayout = (FrameLayout)findViewById(R.id.previewLayout);
        // Clearing the layout first leaves the render view as its only child.
        previewLayout.removeAllViews();


        deleteButton = (ImageButton)findViewById(R.id.delete_button);
        featuresButton = (ImageButton)findViewById(R.id.features_button);
        featuresButton.setOnClickListener(this::openFeatures);
        deleteButton.setOnClickListener(this::discardAndGoBack);

        previewLayout.addView(petRenderView);
        // Each swipe always starts or stops an eye or mouth motion; the guide only decides whether
        // the swipe also advances or hides it.
        previewLayout.setOnTouchListener(new TouchGestureListener(this) {
            @Override
            public void onSwipeLeft() {
                if(firstExperienceShown) {
                    if(firstExperienceStep == 2){
                        hideFirstExperience();
                    }
                }
                petRenderView.startEyeMotion();
            }

            @Override
            public void onSwipeRight() {
                if(firstExperienceShown) {
                    // Step 1 → 2: a right or down swipe while the guide is at stepPreview also
                    // opens the effects panel.
                    if(firstExperienceStep == stepPreview){
                        firstExperienceStep = 2;
                        showEffectsPanel();
                    }
                }
                petRenderView.stopMouthMotion();
            }
            @Override
            public void onSwipeDown() {
                if(firstExperienceShown) {
                    if(firstExperienceStep == stepPreview){
                        firstExperienceStep = 2;
                        showEffectsPanel();
                    }
                }
                petRenderView.startMouthMotion();
            }
            @Override
            public void onSwipeUp() {
                if(firstExperienceShown) {
                    if(firstExperienceStep == 2){
                        hideFirstExperience();
                    }
                }
                petRenderView.stopEyeMotion();
            }
        });

        // Android keeps only the most recent click listener, so this assignment replaces the one
        // set above and delete clicks run discardAndGoBackSilently.
        deleteButton = (ImageButton)findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this::discardAndGoBackSilently);

        float density = getResources().getDisplayMetrics().density;

        defaultImage = (ImageView)findViewById(R.id.default_image);


        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        // Requires the image_uri extra; is_user_template picks which of the two loading branches
        // below runs.
        imageUri = Uri.parse(getIntent().getStringExtra("image_uri"));
        isUserTemplate = getIntent().getBooleanExtra("is_user_template", false);

        String templateType = getIntent().getStringExtra("name_template");
        Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_TEMPLATE_SELECTED, "item_category", templateType);

        // Bundled template: only the last path segment is kept and looked up under assets/images,
        // so a URI ending in x/y/cat.png loads cat.png.
        if (!isUserTemplate) {
            String imagePath = imageUri.toString();
            int slashIndex = imagePath.lastIndexOf('/');
            imagePath = imagePath.substring(slashIndex + 1);
            loadDefaultImage("file:///android_asset/assets/images/" + imagePath);
            // The level returned by loadImage becomes the controls' initial pitch level.
            double petLevel = petRenderView.loadImage(imagePath);
            ControlsView ctrls = (ControlsView) findViewById(R.id.controls_view);
            ctrls.setPitchLevel((float) petLevel);

        } else {
            // User photos get the delete and features buttons, which stay hidden for bundled
            // templates.
            deleteButton.setVisibility(View.VISIBLE);
            featuresButton.setVisibility(View.VISIBLE);
            // inJustDecodeBounds fills outWidth and outHeight without decoding the pixels, so only
            // the image size is read here.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(imageUri.getPath()).getAbsolutePath(), options);

            try {
                // The face points come from the features_json extra and are scaled with the
                // decoded size and the screen density.
                this.features = new FacePoints(options.outHeight, options.outHeight, density,
                        new JSONObject(getIntent().getStringExtra("features_json")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loadDefaultImage(getIntent().getStringExtra("image_uri"));


            // x and flipped y of every face point, plus the ears when present
            int arrsize = 18;
            // Nine points give 18 values; when ear points are present, two more points raise the
            // length to 22.
            if(this.features.hasEarPoints)
                arrsize += 4;
            double[] pointsArray = new double[arrsize];
            pointsArray[0] = this.features.leftHead.x;
            pointsArray[1] = features.width - this.features.leftHead.y;
            pointsArray[2] = this.features.topHead.x;
            pointsArray[3] = features.width - this.features.topHead.y;
            pointsArray[4] = this.features.rightHead.x;
            pointsArray[5] = features.width - this.features.rightHead.y;
            pointsArray[6] = this.features.chin.x;
            pointsArray[7] = features.width - this.features.chin.y;
            pointsArray[8] = this.features.leftEye.x;
            pointsArray[9] = features.width - this.features.leftEye.y;
            pointsArray[10] = this.features.rightEye.x;
            pointsArray[11] = features.width - this.features.rightEye.y;
            pointsArray[12] = this.features.leftMouth.x;
            pointsArray[13] = features.width - this.features.leftMouth.y;
            pointsArray[14] = this.features.centreMouth.x;
            pointsArray[15] = features.width - this.features.centreMouth.y;
            pointsArray[16] = this.features.rightMouth.x;
            pointsArray[17] = features.width - this.features.rightMouth.y;
            if(this.features.hasEarPoints) {
                pointsArray[18] = this.features.leftEar.x;
                pointsArray[19] = features.width - this.features.leftEar.y;
                pointsArray[20] = this.features.rightEar.x;
                pointsArray[21] = features.width - this.features.rightEar.y;
            }

            // The renderer receives the same image_uri string together with the flattened point
            // array.
            petRenderView.loadImageWithPoints(getIntent().getStringExtra("image_uri"), pointsArray);
        }
    }

    @Override
    public void onData(FrameBuffer data) {

    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onPlaybackFinished() {
        // Posted to the UI thread because onFirstExperienceTick may show a dialog and reset the
        // controls.
        this.runOnUiThread(this::onFirstExperienceTick);
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity first; template selection then starts as a fresh task, and
        // CLEAR_TASK removes the activities that were below it.
        super.onBackPressed();

        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The render view is created before the content view is inflated, because initViews needs
        // it.
        createPetRenderView();
        this.setContentView(R.layout.activity_main_old);

        // The receiver is registered before any review request starts, so a REVIEW_ACTION
        // broadcast is handled once reviewInfo exists.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(reviewReceiver, new IntentFilter(IntentKeys.REVIEW_ACTION));

        prefs = AppPreferences.getInstance(getApplicationContext());

        // Only counts opens that come from template selection while storage is ready; for example,
        // a count of 2 becomes 3, which resets it to 0 and opens the premium screen for
        // non-premium users.
        if(StorageUtils.isStorageReady() && getIntent().hasExtra("from_activity")
                && getIntent().getStringExtra("from_activity").equals("TemplateSelection")) {
            prefs.setTemplateOpens(prefs.getTemplateOpens() + 1);
            if(prefs.getTemplateOpens() >= 3) {
                prefs.setTemplateOpens(0);
                if(!AppPreferences.getInstance(getApplicationContext()).isPremium()) {
                    Intent intent = new Intent(this, PremiumActivityNew.class);
                    intent.putExtra("from", AnalyticsEvents.PREMIUM_FROM_MAIN);
                    this.startActivity(intent);
                }
            }
        }

        rootLayout = findViewById(R.id.rootLayout);

        // Order matters: prefs must be set before setupReviewPrompt, and initViews must run before
        // initFirstExperience and before the SoundEngine that trackingUpdater reads.
        setupReviewPrompt();
        initViews();
        initFirstExperience();

        audioController = new SoundEngine(this, getBaseContext(), this);

        trackingParams[0] = -1;

        Analytics.getInstance(this).logScreen(MainActivity.class.getSimpleName());

        if(!AppPreferences.getInstance(this.getApplicationContext()).isPremium() &&
                        FirebaseRemoteConfig.getInstance()
                                .getString(AnalyticsEvents.REMOTE_AD_FLAG).equals("1"))
            loadBannerAd();
    }

    @Override
    public void onDestroy() {
        // The local receiver is unregistered before the activity is torn down.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(reviewReceiver);
        super.onDestroy();
        // The banner is destroyed only while it is visible, which loadBannerAd ensures once it has
        // run.
        if(bannerAd != null)
            if(bannerAd.getVisibility() == View.VISIBLE)
                bannerAd.destroy();
        // audioController is created in onCreate, so it is expected to be non-null by the time the
        // activity is destroyed.
        audioController.release();
        if(audioSession != null) {
            audioSession.release();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // requestStop asks the recorder to end, and join then blocks until it has finished; an
        // interrupt is only printed.
        if(recorder != null) {
            try {
                recorder.requestStop();
                recorder.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        audioController.stopPlayback();

        // Any voice recording is stopped with false here, while stopSession passes true, and the
        // reference is dropped in both cases.
        if(audioSession != null) {
            audioSession.stopRecording(false);
            audioSession = null;
        }

        // The controls are reset and the timer and render view are paused, so no tracking ticks
        // run in the background.
        ControlsView controls = (ControlsView) findViewById(R.id.controls_view);
        controls.reset();

        stopTimer();
        petRenderView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every entry must be granted; an empty result array leaves granted true.
        boolean granted = true;
        for(int i = 0 ; i < grantResults.length ; i++) {
            granted = granted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }

        if(!granted) {
            // Request code 0 comes from startAudio; on a grant, toggleRecord runs the recording
            // action again.
            if(requestCode == 0) {
                DialogHelper.showMessage(R.string.perm_needed_microphone, this);
            }
        } else {
            if(requestCode == 0) {
                ControlsView controls = (ControlsView) findViewById(R.id.controls_view);
                controls.toggleRecord();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        petRenderView.resume();
        // Each resume creates a new Timer, which pairs with the stopTimer call in onPause.
        startTimer();

        if(sharePending && !AppPreferences.getInstance(this.getApplicationContext()).isPremium() &&
                        FirebaseRemoteConfig.getInstance()
                                .getString(AnalyticsEvents.REMOTE_AD_FLAG).equals("1")) {
            sharePending = false;
        }
    }

    private void resetControls() {
        ControlsView controls = (ControlsView) findViewById(R.id.controls_view);
        controls.stopPlayback();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Runs after each finished playback; with reviews allowed and the activity resumed, a stored
     * count of 3 shows the dialog, resets the count to 0 and then raises it to 1, so the dialog
     * returns every third playback.
     */
    private void onFirstExperienceTick() {
        if(prefs.isReviewAllowed()) {
            if (resumed) {
                if (prefs.getSessionCount() >= 3) {
                    loadingDialog.show();
                    prefs.setSessionCount(0);
                }
                prefs.setSessionCount(prefs.getSessionCount() + 1);
            }
        }

        // The controls are reset 300 ms later on the UI thread's handler.
        new Handler().postDelayed(()->{
            resetControls();
        }, 300);
    }

    /**
     * Hands the image URI and the serialized face points to the feature editor, so it needs
     * features, which only the user-template branch sets.
     */
    private void openFeatures(View view) {
        Analytics.getInstance(this).logEvent(AnalyticsEvents.EVENT_FEATURES_OPENED);
        Intent intent = new Intent(this, FeatureSelectionActivity.class);
        intent.putExtra("input_image_uri", imageUri.toString());
        intent.putExtra("features_json", features.toJson().toString());
        intent.putExtra("no_shared_element_transition", true);
        this.startActivity(intent);
        supportFinishAfterTransition();
    }

    /**
     * Saves the image through ImageSaver, returns to template selection with CLEAR_TOP and
     * finishes this screen.
     */
    private void discardAndGoBack(View view) {
        Analytics.getInstance(this).logEvent(AnalyticsEvents.EVENT_FEATURES_OPENED);
        new ImageSaver(this).saveImage(imageUri);

        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    private void discardAndGoBackSilently(View view) {
        new ImageSaver(this).saveImage(imageUri);
        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showDefaultImage(){defaultImage.setVisibility(View.VISIBLE);}

    private void hideDefaultImage(){defaultImage.setVisibility(View.GONE);}

    /**
     * Glide is given the application context and loads the image into the placeholder shown while
     * the preview is hidden.
     */
    private void loadDefaultImage(String uri) {
        Context context = getApplicationContext();
        Glide.with(context).load(Uri.parse(uri)).into(defaultImage);
    }

    /**
     * Logs whether the template is the user's own, ends any voice recording, applies the current
     * pitch and starts playback after 300 ms.
     */
    public void startPlayback() {
        if(isUserTemplate)
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_PLAYBACK_STARTED,
                    "animal_name", "User");
        else
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_PLAYBACK_STARTED,
                    "animal_name", "NotUser");



        // stopSession also logs a record-stopped event even when no recording was active.
        stopSession();

        ControlsView controls = (ControlsView) findViewById(R.id.controls_view);
        double pitch = controls.getPitchLevel();
        // The pitch is applied before play is scheduled, so playback uses the slider's current
        // value.
        audioController.setVolume(pitch, true);
        Runnable playbackRunnable = new Runnable() {
            @Override
            public void run() {
                audioController.play();
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(playbackRunnable, 300);
    }

    public void onPitchChanged(double pitch, boolean speedChanged) {
        audioController.setVolume(pitch, speedChanged);
    }

    /**
     * Requires the source video file in the storage directory; without it a toast is shown and
     * nothing starts.
     */
    public void startRecording() {
        String file_path = StorageUtils.getStorageDir(this) + "/" + AnalyticsEvents.SOURCE_VIDEO_FILE;
        if (!new File(file_path).exists()) {
            String startVideoFirst = getString(R.string.start_video_first);
            Toast toast = Toast.makeText(getApplicationContext(), startVideoFirst, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        ControlsView controls = (ControlsView) findViewById(R.id.controls_view);
        // The controls stay disabled and the progress bar stays determinate until
        // onRecordingFinished undoes both.
        controls.setEnabled(false);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.VISIBLE);
        petRenderView.setRecording(true);
        // Setting recorder here pauses trackingUpdater and the preview show/hide callbacks for the
        // whole recording.
        recorder = new MovieCreator(this, petRenderView.getRenderer(), this);
        recorder.start();
    }

    /**
     * Progress values from the recorder go straight to the progress bar.
     */
    public void updateRecordingProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Clearing recorder first resumes tracking updates and preview callbacks even when the
     * renderer is gone and the method returns early.
     */
    public void onRecordingFinished(boolean secondaryStarted, String secondaryPath) {
        recorder = null;
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        ControlsView controls = (ControlsView) findViewById(R.id.controls_view);
        controls.setEnabled(true);
        if(!petRenderView.hasRenderer())
            return;
        petRenderView.setRecording(false);

        // Sharing happens only when secondaryStarted is true and secondaryPath is null; when it is
        // false, a "not available" toast is shown instead.
        if(secondaryStarted) {
            if(secondaryPath == null) {
                shareFile(StorageUtils.getStorageDir(getApplicationContext()) + "/" + AnalyticsEvents.OUTPUT_VIDEO_FILE);
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    R.string.future_not_avalilable, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Without the microphone permission this asks for it with code 0 and returns;
     * onRequestPermissionsResult retries after a grant.
     */
    public void startAudio() {
        if (!checkRecordPermission(0))
            return;

        if(isUserTemplate)
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_RECORD_STARTED,
                    "animal_name", "User");
        else
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_RECORD_STARTED,
                    "animal_name", "NotUser");

        // Playback is stopped before a new VoiceRecorder starts.
        if(audioController.isPlaying()) {
            audioController.stopPlayback();
        }

        audioSession = new VoiceRecorder(this, getBaseContext());
        audioSession.startRecording();
    }

    public void pauseAudio() {

        audioController.stopPlayback();
    }

    /**
     * Called by startPlayback as well as by the controls; it stops and drops the current
     * VoiceRecorder if there is one.
     */
    public void stopSession() {

        if(isUserTemplate)
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_RECORD_STOPPED,
                    "animal_name", "User");
        else
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_RECORD_STOPPED,
                    "animal_name", "NotUser");
        if(audioSession != null) {
            audioSession.stopRecording(true);
            audioSession = null;
        }
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it starts the request and
     * the answer arrives in onRequestPermissionsResult with the same code.
     */
    boolean checkRecordPermission(int code) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    code);
            return false;
        }
        return true;
    }

    /**
     * Ignored while recording; otherwise the placeholder image is shown on the UI thread.
     */
    @Override
    public void onPreviewShown() {
        if(recorder == null)
            this.runOnUiThread(this::showDefaultImage);
    }

    /**
     * Ignored while recording; otherwise the placeholder image is hidden on the UI thread.
     */
    @Override
    public void onPreviewHidden() {
        if(recorder == null)
            this.runOnUiThread(this::hideDefaultImage);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AppLovinSdkUtils.Size adSize = ad.getSize();
        adSize.getWidth();
        adSize.getHeight();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.e("BannerFail", error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.e("BannerFails", error.getMessage());
    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }


    /**
     * Swaps the filters panel for the effects panel; the guide calls it on its first step.
     */
    void showEffectsPanel() {
        LinearLayout effectsLayout = (LinearLayout) findViewById(R.id.effects);
        LinearLayout filtersPanel = (LinearLayout) findViewById(R.id.filters);

        filtersPanel.setVisibility(View.GONE);
        effectsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the share, re-enables the controls and opens a chooser for the file.
     */
    void shareFile(String path) {
        if(isUserTemplate)
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_SHARE, "animal_name", "User");
        else
            Analytics.getInstance(this).logEventWithParam(AnalyticsEvents.EVENT_SHARE, "animal_name", "NotUser");

        // Sets the flag that makes setupReviewPrompt show the rating dialog the next time it runs.
        AppPreferences.getInstance(getApplicationContext()).setShareFlag(true);

        ControlsView controls = (ControlsView) findViewById(R.id.controls_view);
        controls.setEnabled(true);

        File fileWithinMyDir = new File(path);

        // The authority is the package name plus ".fileprovider", which has to match a
        // FileProvider declared for the app.
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".fileprovider", fileWithinMyDir);
        Intent intentShareFile = new Intent();

        intentShareFile.setAction(Intent.ACTION_SEND);
        ContentResolver cR = getContentResolver();
        String mime = cR.getType(fileUri);

        intentShareFile.setType(mime);
        intentShareFile.putExtra(Intent.EXTRA_STREAM, fileUri);
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Read access is granted to every package that can handle the send intent, in addition to
        // the flag on the intent itself.
        List resInfoList = getPackageManager().queryIntentActivities(intentShareFile, PackageManager.MATCH_DEFAULT_ONLY);

        for (Object o : resInfoList) {
            ResolveInfo resolveInfo = (ResolveInfo) o;
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // sharePending is set before the chooser opens, so onResume sees it when the user comes
        // back.
        sharePending = true;
        startActivity(Intent.createChooser(intentShareFile, "Share with"));
    }

    /**
     * Logs the teeth toggle with the template kind and then forwards the state to the render view.
     */
    public void setTeethVisible(boolean v) {
        Bundle bundle = new Bundle();
        if (v) {
            bundle.putString("turn_on_teath", "on");
        } else {
            bundle.putString("turn_on_teath", "off");
        }
        if(isUserTemplate)
            bundle.putString("animal_name", "User");
        else
            bundle.putString("animal_name", "NotUser");

        Analytics.getInstance(this).logEventWithBundle(AnalyticsEvents.EVENT_TEETH_TOGGLE, bundle);
        petRenderView.setTeethVisibility(v);
    }

    /**
     * Logs the head-movement toggle with the template kind, then turns the head animation on or
     * off in the render view.
     */
    public void setHeadMovement(boolean v) {
        Bundle bundle = new Bundle();
        if (v) {
            bundle.putString("on_head_movement", "on");
        } else {
            bundle.putString("on_head_movement", "off");
        }
        if(isUserTemplate)
            bundle.putString("animal_name", "User");
        else
            bundle.putString("animal_name", "NotUser");

        Analytics.getInstance(this).logEventWithBundle(AnalyticsEvents.EVENT_HEAD_MOVEMENT, bundle);
        petRenderView.setHeadAnimation(v);

    }

}
