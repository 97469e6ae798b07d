/*
 * Shows the template chooser as a two-column grid of tiles built from ImageSaver's template list.
 * Type 2 items become the new-photo tile, and type 3 items are the user's own animals. Tile clicks
 * go through the listener classes, which set transitioning and clear loaded before navigating.
 * onResume rebuilds the grid when fadeOutAndRun has set needsReload, or when the template store's
 * last-modified value has changed. When launched with a rate extra, it requests in-app review
 * info, and it launches the review flow when a local review-result broadcast arrives.
 */
package dallatix.talkingpets.my.activities.templates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;

import constants.AnalyticsEvents;
import utils.AppPreferences;
import utils.IntentKeys;
import utils.StorageUtils;
import facepoints.FacePoints;
import rate.RateDialog;
import subscription.SubscriptionManager;
import util.EntranceAnimator;
import images.ImageSaver;
import images.TemplateItem;
import analytics.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.main.MainActivity;
import dallatix.talkingpets.my.activities.title.TitleActivity;
import dallatix.talkingpets.my.activities.ui.RoundedImageButton;
import dallatix.talkingpets.my.activities.ui.TextAndImageButton;

public class TemplateSelectionActivity extends AppCompatActivity {

    private TableLayout table;
    /**
     * TemplateItem values loaded by ImageSaver; the grid code casts each element.
     */
    private ArrayList templates;
    /**
     * Tile views in the same order as templates, one per template, rebuilt with each grid;
     * fadeOutAndRun hides them.
     */
    private ArrayList buttons;
    private ViewGroup container;
    /**
     * Set by fadeOutAndRun, so the next onResume reloads the templates and rebuilds the grid
     * whether or not they changed.
     */
    private boolean needsReload = false;
    /**
     * Last-modified value of the template store at the last load, compared in onResume to detect
     * changes; it is -1 until onCreate loads.
     */
    private long lastModified = -1;

    RateDialog rateDialog;
    ReviewManager reviewManager;
    ReviewInfo reviewInfo;
    public FrameLayout bannerContainer;
    /**
     * The click listeners clear loaded, and onResume sets it again, comparing templates only while
     * it is false; transitioning blocks further clicks until onResume resets it.
     */
    public boolean loaded = false;
    public boolean transitioning = false;

    AppPreferences preferences;
    SubscriptionManager adManager;

    /**
     * With inJustDecodeBounds, only the image header is read and no bitmap is allocated; the file
     * path is taken from the URI's path part.
     */
    public static int getImageWidth(Uri imageUri) {
        // Get the dimensions of the image
        String path = imageUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Pair size = new Pair(options.outWidth, options.outHeight);
        return (int)size.first;
    }

    private void initAdManager() {
        adManager = new SubscriptionManager(this.getApplication());
    }

    /**
     * The rate dialog is created on every start, but review info is requested only when the rate
     * extra is present and not "no". The info arrives asynchronously and is stored only if the
     * request succeeds.
     */
    private void initReview() {
        this.rateDialog = new RateDialog(this);
        this.rateDialog.setCancelable(false);
        if (getIntent().hasExtra("rate")) {
            String rate = getIntent().getStringExtra("rate");
            if (!rate.equals("no")) {
                reviewManager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            reviewInfo = task.getResult();
                        }
                    }
                });
            }
        }
    }

    private void showRatingPrompt() {
    }


    /**
     * Launches the in-app review flow only once initReview's request has succeeded; a non-null
     * reviewInfo also means reviewManager was set.
     */
    private BroadcastReceiver reviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (reviewInfo != null) {
                Task<Void> flow = reviewManager.launchReviewFlow(TemplateSelectionActivity.this, reviewInfo);
                flow.addOnFailureListener(e -> onReviewFailed(e))
                        .addOnCompleteListener(task -> onReviewCompleted(task));
            }
        }
    };

    private void onReviewFailed(Exception e) {
    }

    private void onReviewCompleted(Task<Void> task) {
    }

    /**
     * Lays out one tile per template, two to a row, sized from the screen width, and records each
     * tile view in buttons.
     */
    private void buildTemplateGrid() {
        // Removing the old rows lets a rebuild from onResume replace the grid instead of appending
        // to it.
        table.removeAllViews();
        this.buttons = new ArrayList();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float screenDpWidth = (metrics.widthPixels / metrics.density);
        float tableDpWidth = screenDpWidth * 0.95f;
        // Unit 1 is dp, so the dp widths are converted back to pixels. Example: a 1080 px screen
        // at density 3 is 360 dp wide, giving a 342 dp table and a 171 dp (513 px) tile, with a 9
        // dp (27 px) inset on each side.
        int tileDpWidth = (int) TypedValue.applyDimension(1, tableDpWidth / 2, getResources().getDisplayMetrics());
        int inset = (int) TypedValue.applyDimension(1, (screenDpWidth - tableDpWidth) / 2, getResources().getDisplayMetrics());
        // All derived from the tile by integer division: a 513 px tile gives radius 36,
        // buttonWidth 171 and border 13.
        int innerRoundCornerRadius = tileDpWidth / 14;
        int buttonWidth = tileDpWidth / 3;
        int borderWidth = buttonWidth / 13;

        // No bottom padding: the rows are inset on the top and sides only.
        table.setPadding(inset, inset, inset, 0);

        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(tileDpWidth, tileDpWidth);

        TableRow tr = new TableRow(this);
        JSONArray imagesArray = null;

        // The images array from the template JSON is read separately; its entries are matched in
        // order to the non-user template tiles.
        try {
            String templateText = ImageSaver.readTemplatesJson(getApplicationContext());
            JSONObject templateJson = new JSONObject(templateText);
            imagesArray = templateJson.getJSONArray("images");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Counts only non-user template tiles, so each one takes the next images entry regardless
        // of i.
        int nTemplate = 0;
        for (int i = 0; i < templates.size(); i++) {
            // Even indices start a new row, which gives two tiles per row.
            if (i % 2 == 0) {
                tr = new TableRow(this);
                tr.setLayoutParams(rowParams);
            }
            FrameLayout flLayout = new FrameLayout(this);
            RoundedImageButton button = null;
            TextAndImageButton addCustomButton = null;
            // type 2 is the "new photo" button
            if(((TemplateItem) templates.get(i)).type == 2) {
                LinearLayout buttonContainer = new LinearLayout(this);
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                LayoutInflater flater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                addCustomButton = (TextAndImageButton) flater.inflate(R.layout.view_new_photo_button, null);
                addCustomButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Sets the label size once the button has been laid out, using the tile width in
                // pixels.
                addCustomButton.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(this, addCustomButton, tileDpWidth));
                // The new-photo tile leads to the title screen by way of the fade-out.
                addCustomButton.setOnClickListener(new ExitClickListener(this));
                flLayout.addView(addCustomButton);
            } else {
                LinearLayout buttonContainer = new LinearLayout(this);
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                JSONObject featureJson = ((TemplateItem) templates.get(i)).features;
                Uri selectedUri = ((TemplateItem) templates.get(i)).imageUri;
                boolean isUserTemplate = false;
                // type 3 is a user's own animal
                if(((TemplateItem) templates.get(i)).type == 3) {
                    isUserTemplate = true;
                }
                if (!isUserTemplate) {
                    JSONObject jsonTemplate;
                    try {
                        // nTemplate advances only here, so user-animal tiles do not shift the
                        // mapping to images entries.
                        jsonTemplate = imagesArray.getJSONObject(nTemplate++);
                        if (jsonTemplate.has("premium")) {
                            jsonTemplate.getBoolean("premium");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                LayoutInflater flater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                button = (RoundedImageButton) flater.inflate(R.layout.view_template_button, null);
                button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                button.loadImage(selectedUri, innerRoundCornerRadius, buttonWidth, borderWidth, 500, false);

                final View thumbnail = button.getMainImage();
                final boolean _isUserTemplate = isUserTemplate;
                // The item's templateName is what the listener later passes on as the template
                // name.
                final String facePoints = ((TemplateItem) templates.get(i)).templateName;
                final Uri _uri = selectedUri;
                final JSONObject facePointData = featureJson;
                final String _facePoints = facePoints;
                final RoundedImageButton _button = button;

                TemplateButtonClickListener listener = new TemplateButtonClickListener(this, _button,_isUserTemplate, _facePoints, thumbnail, facePointData, _uri);
                button.setOnClickListener(listener);

                flLayout.addView(button);
            }
            flLayout.setLayoutParams(buttonParams);
            tr.addView(flLayout);

            // A row is added once it holds two tiles, or when the last tile lands in it, so an odd
            // count ends with a one-tile row. Example: 5 templates add rows at i = 1, 3 and 4.
            if (i % 2 == 1 || i == templates.size() - 1) {
                table.addView(tr);
            }
            // Only the first ten tiles get a staggered entrance, delayed 60 ms per index (0 to 540
            // ms).
            if (i < 10) {
                EntranceAnimator.animateIn(flLayout, i * 60, 500L);
            }
            // Keeps buttons index-aligned with templates, so fadeOutAndRun can hide every tile.
            if(((TemplateItem) templates.get(i)).type == 2) {
                this.buttons.add(addCustomButton);
            } else {
                this.buttons.add(button);
            }
        }
    }

    /**
     * Starts a 300 ms Explode transition on the container, then hides the visible tiles so the
     * transition animates them away. The runnable is posted rather than called, so it runs after
     * this method returns, with the transition already started. needsReload makes the grid rebuild
     * when the activity resumes, bringing back the hidden tiles.
     */
    static void fadeOutAndRun(TemplateSelectionActivity templateSelectionActivity, Runnable runnable) {
        int DURATION = 300;
        Transition fade = new Explode();
        fade.setDuration(DURATION);
        TransitionManager.beginDelayedTransition(templateSelectionActivity.container, fade);
        for (int i = 0; i < templateSelectionActivity.buttons.size(); i++) {
            View view = (View) templateSelectionActivity.buttons.get(i);
            // isShown is true only when this view and all its ancestors are visible; tiles that
            // are already hidden are left as they are.
            if (view.isShown()) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        new Handler().postDelayed(runnable, 0);
        templateSelectionActivity.needsReload = true;
    }

    /**
     * Builds the main-screen intent from the tapped tile. For a user's own animal (b is true), it
     * also logs the selection and builds FacePoints from the image width, passed as both
     * dimensions, plus the screen density, and adds the result as features_json. templatePoints
     * carries the template name.
     */
    static void openMainActivity(TemplateSelectionActivity templateSelectionActivity, View thumbnail, JSONObject facePointData, Uri selectedUri, boolean b, String templatePoints) {
        float density = templateSelectionActivity.getResources().getDisplayMetrics().density;

        Intent intent = new Intent(templateSelectionActivity, MainActivity.class);
        if (b) {
            Analytics.getInstance(templateSelectionActivity).logEventWithParam(AnalyticsEvents.TEMPLATE_SELECTED, "animal_name", templatePoints);
            int width = getImageWidth(selectedUri);
            FacePoints points = new FacePoints(width, width, density, facePointData);
            String featuresJSON = points.toJson().toString();
            intent.putExtra("features_json", featuresJSON);
        }
        intent.putExtra("name_template", templatePoints);
        intent.putExtra("is_user_template", b);
        intent.putExtra("image_uri", selectedUri.toString());
        intent.putExtra("from_activity", "TemplateSelection");
        // NEW_TASK with CLEAR_TASK clears the current task before the main screen starts, so Back
        // does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        templateSelectionActivity.getWindow().setSharedElementsUseOverlay(false);
        templateSelectionActivity.startActivity(intent);
    }

    static void openTitleActivity(TemplateSelectionActivity templateSelectionActivity) {
        Analytics.getInstance(templateSelectionActivity).logEvent(AnalyticsEvents.TITLE_SCREEN);

        Intent intent = new Intent(templateSelectionActivity, TitleActivity.class);
        // Same flags as openMainActivity, so the title screen starts in a cleared task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        templateSelectionActivity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request is passed to the subscription manager before the default handling runs.
        adManager.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_selection_old);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(reviewReceiver, new IntentFilter(IntentKeys.REVIEW_RESULT_ACTION));
        Analytics.getInstance(this).setCurrentScreen(TemplateSelectionActivity.class.getSimpleName());
        initReview();
        this.container = (ViewGroup) findViewById(R.id.container);
        this.bannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);

        this.table = (TableLayout) findViewById(R.id.template_selection_table);

        this.preferences = AppPreferences.getInstance(getApplicationContext());
        // Reaching this screen marks setup as completed, so StartupActivity comes straight here on
        // later launches.
        if (!this.preferences.hasCompletedSetup()) {
            AppPreferences.getInstance(getApplicationContext()).setCompletedSetup(true);
        }

        ImageSaver imageSaver = new ImageSaver(this);
        // The templates and their last-modified value are read together, so onResume can detect a
        // later change.
        this.templates = imageSaver.loadTemplates();
        this.lastModified = imageSaver.getLastModified();

        // adManager has to exist before onActivityResult or onDestroy uses it.
        initAdManager();

        // Needs table, found above; it also sets buttons, which fadeOutAndRun relies on.
        buildTemplateGrid();
        this.loaded = true;


        // The same rate extra that triggered the review request also shows the rate dialog; any
        // value other than "no" shows it.
        if (getIntent().hasExtra("rate")) {
            String rate = getIntent().getStringExtra("rate");
            if (!rate.equals("no")) {
                this.rateDialog.show();
            }
        }
        if(StorageUtils.shouldShowRating(getApplicationContext())) {
            showRatingPrompt();
        }
    }

    @Override
    public void onDestroy() {
        adManager.endConnection();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reviewReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a fade-out navigation, the grid is always rebuilt, which restores the tiles that
        // fadeOutAndRun hid.
        if (this.needsReload) {
            ImageSaver imageSaver = new ImageSaver(this);
            this.templates = imageSaver.loadTemplates();
            this.lastModified = imageSaver.getLastModified();
            buildTemplateGrid();
            this.loaded = true;
            needsReload = false;
        } else if (!this.loaded) {
            ImageSaver imageSaver = new ImageSaver(this);
            ArrayList updatedTemplates = imageSaver.loadTemplates();
            if (updatedTemplates.size() > 1 && this.templates.size() > 1) {
                long modifiedDate = imageSaver.getLastModified();
                if (this.lastModified != modifiedDate) {
                    this.templates = updatedTemplates;
                    this.lastModified = modifiedDate;
                    buildTemplateGrid();
                }
            }
            this.loaded = true;
        }
        // Re-enables tile clicks each time the activity comes back to the foreground.
        this.transitioning = false;
    }
}
