/*
 * Lets the user crop a picked image to a square, rotate it and save it, then hands the result to
 * the feature-selection screen. onCreate sets up the CropImageView from the input_image_uri extra
 * and wires the Done and rotate buttons. Done calls saveCroppedImage, which starts an asynchronous
 * JPEG write and returns the target URI at once. That URI waits in imageUri until the crop view
 * calls onCropImageComplete, which on success runs startFeatureSelection. The activity finishes
 * itself after launching the next screen and whenever it stops.
 */
package dallatix.talkingpets.my.activities.crop;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.canhub.cropper.CropImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import constants.AnalyticsEvents;

import utils.AppPreferences;
import utils.ErrorReporter;

import dialogs.DialogHelper;
import util.FeatureFlags;

import images.ImageSaver;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;

public class ImageCropActivity extends AppCompatActivity
        implements CropImageView.OnCropImageCompleteListener {

    private ViewGroup container;
    /**
     * Written by DoneClickListener before the crop finishes and read by startFeatureSelection, so
     * the completion path depends on Done having run first.
     */
    public Uri imageUri;
    public FirebaseAnalytics analytics;
    Bundle analyticsParams = new Bundle();
    private ImageView croppedImageView;

    /**
     * Reads only the header via inJustDecodeBounds, so no pixels are allocated; takes the URI's
     * path, so it suits file URIs like those from saveCroppedImage, and yields -1 if decoding
     * fails.
     */
    public static int getImageWidth(Uri resourceUri) {

        String path = resourceUri.getPath();
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        return bitmapOptions.outWidth;
    }

    /**
     * Returns the target URI immediately while the crop library writes the file later, with the
     * outcome arriving in onCropImageComplete. Output is a square of getCropSize capped at 640
     * (970 becomes 640), resized exactly, JPEG quality 100. Any exception is reported, shown in a
     * dialog and turned into a null return.
     */
    public Uri saveCroppedImage()
    {
        {
            try {
                String resourceName = Long.toString(System.currentTimeMillis()) + ".jpg";
                int cropSize = getCropSize(getApplicationContext());
                int preferredSize = 640;
                if (cropSize > preferredSize) {
                    cropSize = preferredSize;
                }
                Uri uri = Uri.fromFile(new File(new ImageSaver(this).getImagesDir(), resourceName));
                cropImageView.croppedImageAsync(Bitmap.CompressFormat.JPEG, 100, cropSize, cropSize, CropImageView.RequestSizeOptions.RESIZE_EXACT, uri);
                return uri;
            }
            catch (Exception e)
            {
                ErrorReporter.getInstance().recordException(e);
                DialogHelper.showMessage("Couldn't save image", "The cropped image could not be saved: " + e.getMessage(), this, true);
                return null;
            }
        }
    }

    /**
     * Needs imageUri from a prior Done press; with transitions on, croppedImageView becomes the
     * shared element named shared_pet_image for the next screen.
     */
    public void startFeatureSelection() {

        Intent intent = new Intent(this, FeatureSelectionActivity.class);
        intent.putExtra("from_new_image_crop", true);
        intent.putExtra("input_image_uri", imageUri.toString());
        float bitmapScaleAmount = this.getResources().getDisplayMetrics().density;
        int imageWidth = getImageWidth(imageUri);
        Bundle bundle = new Bundle();

        if (FeatureFlags.transitionsEnabled) {
            bundle = ActivityOptions.makeSceneTransitionAnimation(this, croppedImageView, "shared_pet_image").toBundle();
        }
        try {
            startActivity(intent, bundle);
        } catch (IllegalArgumentException e) {
            // If the transition options are rejected, the next screen still opens, only without
            // the animation.
            startActivity(intent);
        }
        finish();
    }

    /**
     * Static: computed once and reused for the rest of the process, even if the display size later
     * changes.
     */
    private static Integer cachedCropSize;

    /**
     * Derives a square crop side from the default display. Example: a 1080x1920 portrait screen
     * gives aspect 0.5625, not above 0.6, so zoom stays 0.9f, which as a double is just under 0.9;
     * 1080 times that truncates to 971, and the even rule makes it 970.
     */
    public static int getCropSize(Context context) {
        if (cachedCropSize != null) {
            return cachedCropSize;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        double aspect = (double)size.x / (double)size.y;
        double zoomLevel = 0.9f;
        // On wider screens, width times 0.54 over aspect equals 0.54 of the height, so the size
        // follows the shorter side; 1920x1080 gives 583, made even to 582.
        if (aspect > 0.6f) {
            zoomLevel = 0.54f / aspect;
        }
        int startingSize = (int) (size.x * zoomLevel);
        if (startingSize % 2 == 1) {
            startingSize -= 1; // keep the size even
        }
        cachedCropSize = startingSize;
        return startingSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(R.layout.activity_image_crop_old);

        analytics = FirebaseAnalytics.getInstance(this);
        analyticsParams.clear();
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ImageCropActivity");
        analytics.logEvent(AnalyticsEvents.SCREEN_VIEW, analyticsParams);

        // Counts as a new user for 600000 ms, ten minutes, after first launch; abs() also accepts
        // a stored time slightly ahead of now.
        if (Math.abs(System.currentTimeMillis() - AppPreferences.getInstance(this).getFirstLaunchTime()) < 600000L) {
            Bundle rateParams = new Bundle();
            analytics.logEvent(AnalyticsEvents.NEW_USER_IMAGE_CROP, rateParams);
        }

        this.cropImageView = (CropImageView) findViewById(R.id.image_crop_view);
        FloatingActionButton doneCroppingButton = (FloatingActionButton) findViewById(R.id.done_cropping_button);
        ImageButton rotateLeftButton = (ImageButton) findViewById(R.id.rotate_left_button);
        ImageButton rotateRightButton = (ImageButton) findViewById(R.id.rotate_right_button);

        croppedImageView = (ImageView) findViewById(R.id.cropped_image_view);
        container = (ViewGroup) findViewById(R.id.container);


        String inputString = getIntent().getStringExtra("input_image_uri");
        Uri inputUri = (inputString != null) ? Uri.parse(inputString) : null;

        // The fixed 1:1 ratio keeps the crop square to match the square output of
        // saveCroppedImage; the crop window cannot shrink below 200 by 200 image pixels.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setImageUriAsync(inputUri);
        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setMinCropResultSize(200, 200);
        cropImageView.setOnCropImageCompleteListener(this);

        doneCroppingButton.setOnClickListener(new DoneClickListener(this));
        rotateLeftButton.setOnClickListener(new RotateLeftClickListener(this));
        rotateRightButton.setOnClickListener(new RotateRightClickListener(this));

        if (FeatureFlags.transitionsEnabled) {
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
            getWindow().setReenterTransition(new Fade());
            getWindow().setReturnTransition(new Fade());
            getWindow().setSharedElementExitTransition(DialogHelper.createSharedElementTransition());
            // Same transition name that startFeatureSelection passes and FeatureSelectionActivity
            // gives its placeholder.
            croppedImageView.setTransitionName("shared_pet_image");
        }
    }

    public CropImageView cropImageView;

    /**
     * Finishing on every stop keeps this screen out of the back stack; leaving it, even briefly
     * for another app, discards the crop in progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Runs when the crop view reports completion. The URI used is whatever Done last stored;
        // a failed crop shows the save error instead.
        if (!result.isSuccessful()) {
            ErrorReporter.getInstance().recordException(result.getError());
            DialogHelper.showMessage("Couldn't save image", "The cropped image could not be saved: " + result.getError().getMessage(), this, true);
            return;
        }
        startFeatureSelection();
    }


}
