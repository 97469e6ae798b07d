package dallatix.talkingpets.my;

import static dallatix.talkingpets.my.TitleScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import dallatix.talkingpets.my.activities.crop.ImageCropActivity;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;
import dallatix.talkingpets.my.activities.main.MainActivity;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import facepoints.FacePoints;
import facepoints.Point2;
import images.ImageSaver;
import utils.AppPreferences;

/** Face points on a cropped photo, and where Continue leads for a user who has not paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureSelectionTest {

    final Application app = RuntimeEnvironment.getApplication();

    ActivityController<FeatureSelectionActivity> controller;
    FeatureSelectionActivity activity;
    File image;

    void open(Intent extras) throws Exception {
        image = photo(new File(new ImageSaver(app).getImagesDir(), "pet.jpg"), 300, 300, false);
        Intent intent = new Intent(app, FeatureSelectionActivity.class).putExtras(extras)
                .putExtra("input_image_uri", Uri.fromFile(image).toString());
        controller = Robolectric.buildActivity(FeatureSelectionActivity.class, intent).setup();
        loaded();
    }

    void loaded() throws Exception {
        activity = controller.get();
        View progress = activity.findViewById(R.id.progress_bar);
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
    }

    FacePoints model() {
        return activity.selectionView.commitModel();
    }

    void touch(int action, int x, int y) {
        activity.selectionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the handle at p by (dx, dy); returns where it was let go. */
    int[] drag(Point2 p, int dx, int dy) {
        int x = p.roundX(), y = p.roundY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        return new int[] {x + dx, y + dy};
    }

    Intent next() throws Exception {
        activity.findViewById(R.id.done_adjusting_button).performClick();
        return nextStarted();
    }

    void remote(String key, String value) {
        app.getSharedPreferences("frc_defaults", 0).edit().putString(key, value).commit();
    }

    static Intent newCrop() {
        return new Intent().putExtra("from_new_image_crop", true);
    }

    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 255, actual >> shift & 255, 8);
        }
    }

    @Test
    public void dragShowsLoupeAndContinueSavesFeaturesAndOpensMain() throws Exception {
        open(newCrop());
        Point2 eye = model().leftEye;
        int x = eye.roundX() + 20, y = eye.roundY() + 10;
        touch(MotionEvent.ACTION_DOWN, eye.roundX(), eye.roundY());
        touch(MotionEvent.ACTION_MOVE, x, y);
        Bitmap frame = Bitmap.createBitmap(activity.selectionView.getWidth(), activity.selectionView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.selectionView.draw(new Canvas(frame));
        int accent = app.getColor(R.color.colorAccent);
        assertColor(accent, frame.getPixel(x, y));
        assertEquals(View.VISIBLE, activity.magnifyingImageView.getVisibility());
        Bitmap loupe = ((BitmapDrawable) activity.magnifyingImageView.getDrawable()).getBitmap();
        assertColor(accent, loupe.getPixel(loupe.getWidth() / 2, loupe.getHeight() / 2));
        touch(MotionEvent.ACTION_UP, x, y);

        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String json = main.getStringExtra("features_json");
        float scale = 300f / ImageCropActivity.getCropSize(app);
        FacePoints sent = new FacePoints(300, 300, 1, new JSONObject(json));
        assertEquals(x * scale, sent.leftEye.x, 0.5);
        assertEquals(y * scale, sent.leftEye.y, 0.5);
        assertEquals(json, new String(Files.readAllBytes(new File(image.getParent(), "pet.json").toPath())));
        assertFalse(AppPreferences.getInstance(app).isFirstCustomTemplateAvailable());
    }

    @Test
    public void continueNeedsAnEyeOrMouthMovedAfterANewCrop() throws Exception {
        open(newCrop());
        drag(model().chin, 0, 10);
        activity.findViewById(R.id.done_adjusting_button).performClick();
        assertEquals(app.getString(R.string.error_message_move_features), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(started());

        float corner = model().leftMouth.x;
        drag(model().centreMouth, 10, 0);
        assertEquals(corner + 10, model().leftMouth.x, 1);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withoutFreeTemplateShowsPremiumThenRewardedAdBeforeMain() throws Exception {
        remote("enable_first_custom_template", "false");
        open(newCrop());
        drag(model().rightEye, -5, 5);
        Intent premium = next();
        assertEquals(PremiumActivityNew.class.getName(), premium.getComponent().getClassName());
        assertEquals("features", premium.getStringExtra("FROM"));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void extraPromptShowsPremiumTwiceOnceFreeTemplateIsUsed() throws Exception {
        remote("extra_premium_prompt", "true");
        AppPreferences.getInstance(app).setFirstCustomTemplateAvailable(false);
        open(newCrop());
        drag(model().leftEye, 5, 5);
        assertEquals(1, next().getIntExtra("CountFromFeatures", 0));
        assertEquals(2, next().getIntExtra("CountFromFeatures", 0));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void earsCheckboxMakesEarPointsDraggableAndSaved() throws Exception {
        open(newCrop());
        Point2 ear = model().leftEar;
        float earY = ear.y;
        drag(ear, 0, 8);
        assertEquals(earY, model().leftEar.y, 0);
        activity.findViewById(R.id.checkBox).performClick();
        assertTrue(model().hasEarPoints);
        int[] to = drag(model().leftEar, 0, 8);
        assertEquals(to[1], model().leftEar.y, 0);
        drag(model().leftEye, 5, 5);
        assertTrue(new JSONObject(next().getStringExtra("features_json")).has("leftEarPoint"));
    }

    @Test
    public void editingGivenFeaturesGoesStraightToMainAndKeepsFreeTemplate() throws Exception {
        remote("enable_first_custom_template", "false");
        FacePoints given = new FacePoints(300, 300, 1);
        given.leftEye.setLocation(90, 100);
        given.hasEarPoints = true;
        open(new Intent().putExtra("features_json", given.toJson().toString()).putExtra("no_shared_element_transition", true));
        float scale = ImageCropActivity.getCropSize(app) / 300f;
        assertEquals(90 * scale, model().leftEye.x, 0.5);
        assertTrue(model().hasEarPoints);
        assertEquals(View.GONE, activity.placeholderImageView.getVisibility());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(AppPreferences.getInstance(app).isFirstCustomTemplateAvailable());
    }

    @Test
    public void movedPointsSurviveRecreation() throws Exception {
        open(newCrop());
        int[] to = drag(model().rightEye, -10, 10);
        controller.recreate();
        loaded();
        assertEquals(to[0], model().rightEye.x, 0);
        assertEquals(to[1], model().rightEye.y, 0);
    }
}
